/*
 * Builds the main screen by wiring the drawer, toolbar and navigation graph, then sends two Volley
 * POST requests that carry the username and password saved in the "data" preferences. The banner
 * response fills the image slider and reveals its card. The user-info response fills the main and
 * Aeps balances and the header's mobile and email, and hides the progress layout; on error code 1
 * it overwrites the saved credentials and opens Login. Drawer and options-menu items each start a
 * separate activity, and onSupportNavigateUp reuses the AppBarConfiguration that onCreate builds,
 * so onCreate must run first.
 */
package com.dranovo.sam

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.denzcoskun.imageslider.ImageSlider
import com.denzcoskun.imageslider.constants.ScaleTypes
import com.denzcoskun.imageslider.models.SlideModel
import com.google.android.material.navigation.NavigationView
import com.dranovo.sam.databinding.ActivityMainBinding
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate and read right after; reading it any earlier throws, because it is
     * lateinit.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Set in onCreate and read again in onSupportNavigateUp; the three listed destinations count
     * as top level, so they show the drawer icon instead of an up arrow.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Holds the slides for the banner slider; it starts empty for each activity instance, and the
     * refresh button makes a new instance.
     */
    val imageList = ArrayList<SlideModel>()
    @SuppressLint("SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val nav: NavigationView = findViewById(R.id.nav_view)
        // This lookup needs the nav host fragment to exist, so it must come after setContentView.
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow
            ), drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Every branch starts another activity on top of this one, and the lambda returns true in
        // all cases, so the tapped item is treated as handled.
        nav.setNavigationItemSelectedListener {
            when(it.itemId){
                R.id.recharge_history->{
                    val intent = Intent(this, RechargeHistory::class.java)
                    startActivity(intent)
                }
                R.id.ledger_history->{
                    val intent = Intent(this, LedgerHistory::class.java)
                    startActivity(intent)
                }
                R.id.payment_request->{
                    val intent = Intent(this, PaymentRequest::class.java)
                    startActivity(intent)
                }
                R.id.payment_history->{
                    val intent = Intent(this, PaymentHistory::class.java)
                    startActivity(intent)
                }
                R.id.Dispute_History->{
                    val intent = Intent(this, DisputeHistory::class.java)
                    startActivity(intent)
                }
                R.id.my_commission->{
                    val intent = Intent(this, MyCommission::class.java)
                    startActivity(intent)
                }
                R.id.slab_commission->{
                    val intent = Intent(this, SlabCommission::class.java)
                    startActivity(intent)
                }
                R.id.bank_details->{
                    val intent = Intent(this, BankDetails::class.java)
                    startActivity(intent)
                }
                R.id.support_btn->{
                    val intent = Intent(this, Support::class.java)
                    startActivity(intent)
                }
                R.id.logout_btn->{
                    // Logout overwrites the three saved keys; apply writes them in the background
                    // before Login opens.
                    val pre = getSharedPreferences("data", MODE_PRIVATE)
                    val editor = pre.edit()
                    editor.putString("username", "")
                    editor.putString("password", "")
                    editor.putString("user_type", "")
                    editor.apply()
                    val intent = Intent(this, Login::class.java)
                    startActivity(intent)
                }
            }
            true
        }
        // Mobile and email live in the drawer header, so they are found through header view 0; the
        // safe calls below allow for a missing view.
        val header = nav.getHeaderView(0)
        val navMobile = header.findViewById<TextView>(R.id.mobile)
        val navUserEmail = header.findViewById<TextView>(R.id.email)
        val mba = findViewById<TextView>(R.id.main_bal)
        val bba = findViewById<TextView>(R.id.Bank_bal)
        val refresh = findViewById<AppCompatImageView>(R.id.refreshOperator)
        val round = findViewById<LinearLayout>(R.id.progress_bar)
        val ban = findViewById<CardView>(R.id.balanceView)
        val imageSlider = findViewById<ImageSlider>(R.id.image_slider)
        // Both requests read userid and pas in getParams, so they send the values read here when
        // onCreate runs; toString turns a null into the text "null".
        val pre = getSharedPreferences("data", MODE_PRIVATE)
        val editor = pre.edit()
        val userid = pre.getString("username", "")
        val pas = pre.getString("password", "")
        // Refresh finishes this activity and starts it again with the same intent, so onCreate
        // runs again and resends both requests.
        refresh.setOnClickListener {
            val mIntent = intent
            finish()
            startActivity(mIntent)
        }
        val bannerQueue = Volley.newRequestQueue(this.applicationContext)
        val bannerUrl = "https://dranovo.example/android_api/get_benner_list.php"
        val bannerRequest = object :
            StringRequest(Method.POST, bannerUrl, Response.Listener<String> { response ->

                try {
                    val json = JSONObject(response)
                    // The error code is compared as a string here; any value other than "0", or a
                    // parse exception, which the empty catch swallows, leaves the banner card
                    // untouched.
                    val error = json.getString("error");
                    when (error) {
                        "0" -> {
                            ban.visibility = View.VISIBLE
                            val jsonArray = json.getJSONArray("banner_pic")
                            val length = jsonArray.length()
                            // The slider gets the full list again after each entry. For example,
                            // three objects in banner_pic give three SlideModels, and the last
                            // call shows all three scaled with FIT.
                            for (i in 0 until length) {
                                val banner = jsonArray.getJSONObject(i)
                                val bannerPic = banner.getString("banner_pic")
                                imageList.add(SlideModel(bannerPic))
                                imageSlider.setImageList(imageList, ScaleTypes.FIT)
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }, Response.ErrorListener {

            }) {
            //adding parameters to send
            override fun getParams(): MutableMap<String, String> {
                // Volley sends this map as the form-encoded body of the POST.
                val paramV: MutableMap<String, String> = HashMap()
                paramV["username"] = userid.toString()
                paramV["password"] = pas.toString()
                return paramV
            }
        }
        bannerQueue.add(bannerRequest)
        // Gives an initial timeout of 0 ms, zero retries and a backoff multiplier of 1.
        bannerRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                0, 1F));
        // The user-info request uses its own queue and runs independently of the banner request.
        val queue = Volley.newRequestQueue(this.applicationContext)
        val url = "https://dranovo.example/android_api/user_info.php"
        val userInfoRequest = object :
        StringRequest(Method.POST, url, Response.Listener<String> { response ->

            try {
                val json = JSONObject(response)
                // Both balances are read before the error code, so a response that lacks either
                // one throws into the catch, which only hides the progress layout, whatever the
                // error value is.
                val amountBalance = json.getString("amount_balance")
                val aepsBalance = json.getString("aeps_balance")
                // Unlike the banner response, the code is read here as an int and matched against
                // 0 and 1; any other value changes nothing.
                val error = json.getInt("error")
                when(error){
                    0->{
                        // Success hides the progress layout and shows the balances with "Main:"
                        // and "Aeps:" prefixes.
                        round.visibility = View.INVISIBLE
                        bba.setText("Aeps: $aepsBalance")
                        mba.setText("Main: $amountBalance")
                        navMobile?.text = json.getString("mobile")
                        navUserEmail?.text = json.getString("email")
                    }
                    1 ->{
                        // Login is started first, and then the stored credentials are overwritten
                        // through the editor created in onCreate.
                        val intent = Intent(this, Login::class.java)
                        startActivity(intent)
                        editor.putString("username", "")
                        editor.putString("password", "")
                        editor.putString("user_type", "")
                        editor.apply()
                    }
                }
            } catch (e: Exception) {
                // A malformed response only hides the progress layout, so the balance views keep
                // their layout text.
                round.visibility = View.INVISIBLE
            }

        }, Response.ErrorListener {
            // A network or server failure also only hides the progress layout.
            round.visibility = View.INVISIBLE
        }) {
        //adding parameters to send
        override fun getParams(): MutableMap<String, String> {
            val paramV: MutableMap<String, String> = HashMap()
            paramV["username"] = userid.toString()
            paramV["password"] = pas.toString()
            return paramV
        }
    }
    queue.add(userInfoRequest)
    userInfoRequest.setRetryPolicy(
    DefaultRetryPolicy(
    0,
    0, 1F));
    }
    /**
     * Inflates the main menu into the toolbar that onCreate set as the action bar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each known item opens its screen and returns true to consume the click; any other id goes to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.change_password -> {
                val intent = Intent(this, ChangePassword::class.java)
                startActivity(intent)
                return true
            }
            R.id.change_pin -> {
                val intent = Intent(this, ChangePin::class.java)
                startActivity(intent)
                return true
            }
            R.id.view_profile -> {
                val intent = Intent(this, Profle::class.java)
                startActivity(intent)
                return true
            }
            R.id.privacy_policy -> {
                val intent = Intent(this, PrivacyPolicy::class.java)
                startActivity(intent)
                return true
            }
            R.id.refund_policy -> {
                val intent = Intent(this, RefundPolicy::class.java)
                startActivity(intent)
                return true
            }
            R.id.term_conditions -> {
                val intent = Intent(this, Term::class.java)
                startActivity(intent)
                return true
            }
            R.id.pricing -> {
                val intent = Intent(this, Priceing::class.java)
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * navigateUp uses the same top-level set as the toolbar: at those destinations it opens the
     * drawer, elsewhere it pops back, and if the controller cannot handle it, the superclass gets
     * the call.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }
}
