/*
 * Shows support contact details fetched from the server. On creation it reads the saved username
 * and password from the "data" preferences and posts them as form fields to the support endpoint
 * through a Volley queue. It then fills the WhatsApp, mobile, email and address views from the
 * JSON reply. The progress bar stays up until either listener runs, and both hide it and reveal
 * the scrolling content.
 */
package com.dranovo.sam

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class Support : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_support)
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        ////////////////////////apidata/////////////////////////////////
        val mob = findViewById<TextView>(R.id.mobnumber)
        val wa=findViewById<TextView>(R.id.whatssap)
        val email=findViewById<TextView>(R.id.email)
        val address=findViewById<TextView>(R.id.address)


        ////////////progress bar//////////////////
        val layout1=findViewById<NestedScrollView>(R.id.layout)
        val bar=findViewById<LinearLayout>(R.id.progress_bar)

        ////////////////piref////////////////
        val pre=getSharedPreferences("data",Context.MODE_PRIVATE)
        val username=pre.getString("username","")
        val password=pre.getString("password","")



        val queue= Volley.newRequestQueue(this)
        val url="https://payments.example/android_api/get_support.php"
        val stringRequest =object : StringRequest(
            Method.POST, url, Response.Listener<String> {
                try {
                    val json= JSONObject(it)
                    // The WhatsApp and mobile views both take the same "mobile" field. If any key
                    // is missing or the body is not JSON, getString throws and the remaining views
                    // keep their layout text.
                    wa.text=json.getString("mobile")
                    mob.text=json.getString("mobile")
                    email.text=json.getString("email")
                    address.text=json.getString("address")
                } catch (e: Exception) {}
                // This runs whether or not parsing succeeded, so the content is always revealed
                // after a reply.
                bar.visibility=View.GONE
                layout1.visibility=View.VISIBLE
            },
            Response.ErrorListener {
                bar.visibility=View.GONE
                layout1.visibility=View.VISIBLE
            }){
            override fun getParams(): MutableMap<String, String> {
                var paramV = HashMap<String,String>()
                paramV.put("username",username.toString())
                paramV.put("password",password.toString())
                return paramV
            }
        }
        queue.add(stringRequest)
        // Zero retries, so one failed attempt goes straight to the error listener.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, 0, 1f)

    }
}
