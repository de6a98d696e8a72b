/*
 * Shows a login form whose button checks the username and password on the device and then opens
 * MainActivity; the shown code sends neither value to a server. Two text links open ForgotPassword
 * and Merchant_Registration. initialise has to run before setOnClickListener, since the listeners
 * attach to the views it finds.
 */
package code.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.main.MainActivity;
import code.view.CustomEditText;
import code.view.CustomTextView;

import com.teldebex.megainfomatix.R;

public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText etUsername, etPassword;
    TextView tvForgotPassword, tvSignUp;
    RelativeLayout rlLogin;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        // The casts need the layout to define these views as CustomEditText and CustomTextView;
        // any other type throws ClassCastException.
        etUsername = (CustomEditText) findViewById(R.id.etUser);
        etPassword = (CustomEditText) findViewById(R.id.etPassword);
        tvForgotPassword = (CustomTextView) findViewById(R.id.tvForgotPassword);
        tvSignUp = (CustomTextView) findViewById(R.id.tvSignUp);
        rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);

        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
    }

    public void setOnClickListener() {
        tvForgotPassword.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLogin:
                // Only the username is trimmed for the empty check. A password "   abc" passes the
                // empty check, then trims to length 3 and gets the minimum-length message.
                if (etUsername.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Your Name", Toast.LENGTH_SHORT).show();
                }else if (etPassword.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Your Password", Toast.LENGTH_SHORT).show();
                }
                else if (etPassword.getText().toString().trim().length()<6){
                    Toast.makeText(getApplicationContext(), "Enter minimum 6 digits", Toast.LENGTH_SHORT).show();
                }


                else {
                    // Login is not finished, so pressing back from MainActivity returns here.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.tvForgotPassword:
                // The ForgotPassword and sign-up screens open on top of this one and return to it
                // when they finish.
                Intent forget = new Intent(this, ForgotPassword.class);
                startActivity(forget);
                break;
            case R.id.tvSignUp:
                Intent intent1 = new Intent(this, Merchant_Registration.class);
                startActivity(intent1);
                break;
        }
    }
}
