/*
 * Shows the sign-in form and, on each button press, posts the two field values as a form to
 * login.php through Volley. A JSON answer whose error is "0" stores the typed username and
 * password, with the returned user_type, in the private "data" preferences, then starts
 * MainActivity and finishes. Any other error shows the server's message in a warning dialog. An
 * answer that is not such JSON, or a network failure, changes nothing on screen.
 */
package com.dranovo.sam

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class Login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)
        // Pads the root by the system bar insets so the edge-to-edge form stays clear of the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val username=findViewById<EditText>(R.id.username)
        val password=findViewById<EditText>(R.id.password)
        val btn=findViewById<Button>(R.id.btn_login)

        val queue= Volley.newRequestQueue(this)
        btn.setOnClickListener {
            val url="https://dranovo.example/android_api/login.php"
            val stringRequest =object : StringRequest(Method.POST, url, Response.Listener<String> {
                try {
                    val json= JSONObject(it)
                    if(json.getString("error")=="0"){
                        // The fields are read again when the answer arrives, so an edit made while
                        // the request was out is what gets stored, not what was sent.
                        getSharedPreferences("data",MODE_PRIVATE).edit()
                            .putString("username",username.text.toString())
                            .putString("password",password.text.toString())
                            .putString("user_type",json.getString("user_type"))
                            .apply()
                        startActivity(Intent(this, MainActivity::class.java))
                        // Finishing removes Login from the back stack, so Back from MainActivity
                        // does not return here.
                        finish()
                    }
                    else{
                        SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Oops...")
                            .setContentText(json.getString("message"))
                            .show()
                    }
                } catch (e: Exception) {}},
                Response.ErrorListener {
                }){
                override fun getParams(): MutableMap<String, String> {
                    val paramV = HashMap<String,String>()
                    paramV.put("username",username.text.toString())
                    paramV.put("password",password.text.toString())
                    return paramV
                }
            }
            queue.add(stringRequest)
            stringRequest.retryPolicy = DefaultRetryPolicy(0, 0, 1f)
        }
    }
}
