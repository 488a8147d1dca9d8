/*
 * Starts a UPI top-up for one of a fixed set of amounts and shows the returned payment page in an
 * embedded WebView. Tapping proceed hides the form, shows the progress bar, and posts the stored
 * credentials with the chosen amount. A reply whose status is "true" loads result.payment_url into
 * the WebView. Any other status, a parse failure or a network error brings the form back. Back
 * presses walk the WebView's history before leaving the screen.
 */
package com.dranovo.sam

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class Upi : AppCompatActivity() {
    /**
     * Assigned in onCreate and read by onBackPressed, which can only run after creation.
     */
    private lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_upi)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        //////////variable///////////////////
        val amt=findViewById<Spinner>(R.id.edit_amount)

        val btn=findViewById<Button>(R.id.btn_UPIProceed)


        ////////////////piref////////////////
        val pre=getSharedPreferences("data",Context.MODE_PRIVATE)
        val username=pre.getString("username","")
        val password=pre.getString("password","")

        /////////////progress/////////////////
        val round=findViewById<LinearLayout>(R.id.progress_bar)
        webView = findViewById(R.id.webView)
        val layout1=findViewById<NestedScrollView>(R.id.layout)

        val queue= Volley.newRequestQueue(this)


        // Amounts are offered as strings in steps of 500 from 500 to 5000. The selected string is
        // sent unchanged as request_money, so picking the fourth entry sends "2000".
        val amounts= arrayListOf("500","1000","1500","2000","2500","3000","3500","4000","4500","5000")
        val adapter= ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,amounts)
        amt.adapter=adapter
        btn.setOnClickListener {
            if(amt.selectedItem.toString()==""){
                SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Please Enter Amount")
                    .show() }
            else{

                // The form stays hidden for the whole request and comes back only on the failure
                // paths.
                round.visibility= View.VISIBLE
                layout1.visibility= View.GONE
                val url="https://payments.example/android_api/tez_upi.php"
                val stringRequest =object : StringRequest(Method.POST, url, Response.Listener<String> {

                    try {
                        val json= JSONObject(it)
                        // Status is compared as a string, so only the exact text "true" counts as
                        // success. A JSON boolean true also reads as "true" through getString.
                        if(json.getString("status")=="true") {
                            // On success the form stays hidden, which leaves the WebView as the
                            // visible content.
                            round.visibility = View.GONE
                            // A plain WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to a browser app.
                            webView.webViewClient = WebViewClient()
                            val result=json.getJSONObject("result")
                            webView.loadUrl(result.getString("payment_url"))
                            webView.settings.javaScriptEnabled = true
                            webView.settings.setSupportZoom(true)

                        }
                        else
                        {
                            round.visibility=View.GONE
                            layout1.visibility=View.VISIBLE
                        }
                    }catch (e:Exception){round.visibility=View.GONE; layout1.visibility=View.VISIBLE}},
                    Response.ErrorListener {
                        round.visibility=View.GONE; layout1.visibility=View.VISIBLE
                    }){
                    override fun getParams(): MutableMap<String, String> {
                        var paramV = HashMap<String,String>()
                        paramV.put("username",username.toString())
                        paramV.put("password",password.toString())
                        // The amount travels alongside the same credential fields that the support
                        // request sends.
                        paramV.put("request_money",amt.selectedItem.toString())
                        return paramV
                    }
                }
                queue.add(stringRequest)
                // No retries, so a failed payment request is never sent a second time.
                stringRequest.retryPolicy = DefaultRetryPolicy(0, 0, 1f)
            }
        }

    }
    override fun onBackPressed() {
        // Steps back through pages opened during the payment flow. Once there is no history, the
        // activity closes as usual.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
