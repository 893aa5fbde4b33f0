/*
 * Runs the login screen: it inflates activity_login and, once the view exists, wires three
 * buttons. One signs in through Firebase email and password auth, one asks Firebase to send a
 * password reset email, and one stacks the signup fragment on top. The synthetic widget lookups
 * such as btn_login only resolve after onCreateView has returned the inflated layout, which is why
 * all wiring happens in onViewCreated.
 */
package com.obnefen.cashearn.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.obnefen.cashearn.MainActivity
import com.obnefen.cashearn.R
import kotlinx.android.synthetic.main.activity_login.*

class Loginfrag : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_login, container, false)
    }

    // Click handlers are attached here rather than in onCreateView because the synthetic view
    // references need the inflated view to be in place.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btn_login.setOnClickListener {
            // Both checks run only on the client; an empty email or a password under six
            // characters never reaches Firebase, and a failed sign-in shows Firebase's reason.
            if (et_login_email.text.trim().isNotEmpty() && et_login_password.text.toString().length >= 6) {
                FirebaseAuth.getInstance()
                        .signInWithEmailAndPassword(et_login_email.text.trim().toString(), et_login_password.text.toString())
                        .addOnSuccessListener {
                            // Sign-in succeeded, so the main screen is started and the host
                            // activity finished, so that Back does not lead back to the login
                            // form.
                            startActivity(Intent(activity!!, MainActivity::class.java))
                            activity!!.finish()
                        }
                        .addOnFailureListener {
                            // The view here is the onViewCreated parameter, captured by the
                            // listener for its context.
                            Toast.makeText(view.context, "Login failed: " + it.message, Toast.LENGTH_LONG).show()
                        }

            }

        }
        forgetpassword.setOnClickListener {

            // Only the raw, untrimmed length is checked, so "  a " (four characters) passes and is
            // sent as typed, spaces included.
            if (et_login_email.text.length > 3) {

                FirebaseAuth.getInstance().sendPasswordResetEmail(et_login_email.text.toString())
                        .addOnSuccessListener {
                            Toast.makeText(activity!!, "Check your email to get password reset link", Toast.LENGTH_LONG).show()
                        }.addOnFailureListener {
                            Toast.makeText(activity!!, "Failed to send password reset link please check your entered Email or try again later.", Toast.LENGTH_LONG).show()

                        }
            } else {
                Toast.makeText(activity!!, "Enter your email and try again.", Toast.LENGTH_LONG).show()

            }

        }

        // The signup fragment is added over this one in loginsignupframe, not swapped in for it,
        // and the transaction goes on the back stack so Back pops signup and shows login again.
        createaccount.setOnClickListener {
            activity!!.supportFragmentManager
                .beginTransaction()
                .add(R.id.loginsignupframe, Signupfrag())
                .addToBackStack(null)
                .commit()
        }


    }

}
