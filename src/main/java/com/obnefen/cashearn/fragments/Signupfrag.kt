/*
 * Runs a signup screen that first checks whether this phone's telephony device id is already
 * listed under "Devicelist" and, if not, lets a new user register with Firebase email and
 * password. The signup button is hidden until that one-time device read returns, and its result is
 * kept in local variables that the click handler later reads. A click shows field errors, then
 * runs a chain of nested checks that alone decide whether an account is created. A created account
 * is signed in, its user record, device entry and referral code are written, and the entered
 * referral code is looked up to credit its owner. The top-level flag firstcount, shared across the
 * whole process, limits that credit.
 */
package com.obnefen.cashearn.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.obnefen.cashearn.MainActivity
import com.obnefen.cashearn.R

/**
 * Top-level and process-wide, so every Signupfrag instance shares it; once a referrer's points
 * have been raised it stays false until the process restarts, and later signups in the same
 * process add no points.
 */
var firstcount = true

class Signupfrag : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_signup, container, false)

    }

    /**
     * The annotation only silences lint about the getDeviceId call below; the phone-state
     * permission is still checked when that call runs.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One dialog serves the whole screen: it is shown for the device check, reused with a new
        // message for account creation, and dismissed by whichever callback finishes or fails.
        var pd: ProgressDialog? = ProgressDialog(activity!!)
        var mAuth: FirebaseAuth
        var database: FirebaseDatabase
        pd!!.setMessage(" Verifying Device...")
        // Not cancelable, so the user cannot close it; only the dismiss calls in the callbacks
        // remove it.
        pd!!.setCancelable(false)
        mAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        // Null when the device has no telephony id, a case the device-entry write after sign-in
        // handles.
        var deviceiD: String?
        var deviceexist = false
        // Filled only when the device is found, and shown in the "already registered" toast.
        var useemail = ""
        val telephonyManager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        deviceiD = telephonyManager.getDeviceId()
        pd!!.show()
        val dlist: DatabaseReference = database.getReference("Devicelist")
        var totaldevice = 0

        // Hidden until the device list has been read, so a click cannot run while deviceexist
        // still holds its initial false.
        getView()!!.findViewById<Button>(R.id.btn_signup).visibility = View.INVISIBLE
        // Reads the list once and does not listen for later changes.
        dlist.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val userlist = snapshot.children
                totaldevice = (snapshot.childrenCount + 1).toInt()
                pd!!.dismiss()
                // Shown again only on a successful read; if the read is cancelled the button stays
                // hidden.
                view.findViewById<Button>(R.id.btn_signup).visibility = View.VISIBLE
                for (child in userlist) {
                    if (child.key == deviceiD) {
                        deviceexist = true
                        useemail = child.value.toString()

                    }
                }

            }

            override fun onCancelled(error: DatabaseError) {
                pd!!.dismiss()
                Toast.makeText(activity, "Data loading Failed.", Toast.LENGTH_LONG).show()
            }
        })
        // Holds the next index in the referrer's list; it is set inside a later callback.
        var childcountreferall = 1
        getView()!!.findViewById<Button>(R.id.btn_signup).setOnClickListener {
            if (!deviceexist) {
                // Clears old errors first, so after this click only the current failures are
                // marked.
                getView()!!.findViewById<EditText>(R.id.et_signup_name).setError(null)
                getView()!!.findViewById<EditText>(R.id.referral_code_signup).setError(null)
                getView()!!.findViewById<EditText>(R.id.et_signup_password).setError(null)
                getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).setError(null)

                // Length is counted after every whitespace character is removed. Example: "Al Bo"
                // becomes "AlBo", length 4, so it is flagged. These checks only flag fields and do
                // not stop the handler; the nested checks below decide whether anything happens.
                if (getView()!!.findViewById<EditText>(R.id.et_signup_name).getText().toString().trim().replace("\\s".toRegex(), "").length < 5) {
                    getView()!!.findViewById<EditText>(R.id.et_signup_name).setError("Name is too short")

                    Toast.makeText(activity, "Your Name is Too Short.", Toast.LENGTH_LONG).show()
                }
                // Exactly 8 characters after trimming, the same length as a generated code (4 name
                // letters plus 4 uid characters).
                if (getView()!!.findViewById<EditText>(R.id.referral_code_signup).getText().toString().trim().length != 8) {
                    getView()!!.findViewById<EditText>(R.id.referral_code_signup).setError("Enter 8 digit referral code.")
                    Toast.makeText(activity, "Enter 8 digit referral code.", Toast.LENGTH_LONG).show()
                }
                if (getView()!!.findViewById<EditText>(R.id.et_signup_password).getText().toString().trim().length < 5) {
                    getView()!!.findViewById<EditText>(R.id.et_signup_password).setError("Minimum 6 character.")
                    Toast.makeText(activity, "Password should be greater than 6 character.", Toast.LENGTH_LONG).show()
                }
                // Compares the untrimmed texts.
                if (getView()!!.findViewById<EditText>(R.id.et_signup_password).getText().toString() != getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString()) {
                    getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).setError("Password doesn't match")
                    Toast.makeText(activity, "Password doesn't match", Toast.LENGTH_LONG).show()
                }


                // Every nested condition must pass before an account is created; when one fails
                // nothing further happens beyond the flags set above. The email is only required
                // to be non-empty here, and Firebase rejects a malformed one through the failure
                // listener.
                if (getView()!!.findViewById<EditText>(R.id.et_signup_name).getText().toString().trim().replace("\\s".toRegex(), "").length >= 5) {
                    if (getView()!!.findViewById<EditText>(R.id.referral_code_signup).getText().toString().trim().length == 8) {
                        if (getView()!!.findViewById<EditText>(R.id.et_signup_email).getText().toString().trim().length > 0) {
                            if (getView()!!.findViewById<EditText>(R.id.et_signup_name).toString().replace("\\s".toRegex(), "").length > 5) {
                                if (getView()!!.findViewById<EditText>(R.id.et_signup_password).getText().toString().length > 0) {
                                    if (getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString().length > 0) {
                                        if (getView()!!.findViewById<EditText>(R.id.et_signup_password).getText().toString().trim() == getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString().trim()) {
                                            // The same dialog is shown again with a new message.
                                            pd!!.setMessage("Creating Account....")
                                            pd!!.show()
                                            // The confirm field's untrimmed text is used as the
                                            // password.
                                            mAuth.createUserWithEmailAndPassword(getView()!!.findViewById<EditText>(R.id.et_signup_email).getText().toString(), getView()!!.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString())
                                                .addOnFailureListener(object : OnFailureListener {
                                                    // Shows Firebase's own message, for example an email
                                                    // already in use or badly formatted.
                                                    override fun onFailure(e: Exception) {
                                                        pd!!.dismiss()
                                                        Toast.makeText(view.context, "Signup Failed: " + e.message, Toast.LENGTH_LONG).show()


                                                    }
                                                })
                                                .addOnSuccessListener(object : OnSuccessListener<AuthResult> {
                                                    override fun onSuccess(result: AuthResult?) {
                                                        if (result!!.user != null) {
                                                            // Compares raw texts, so passwords that differ only
                                                            // by surrounding spaces pass the trimmed check
                                                            // before creation but land in the else branch after
                                                            // the account already exists.
                                                            if (view.findViewById<EditText>(R.id.et_signup_password).getText().toString()
                                                                == view.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString()
                                                            ) {
                                                                // Signs in with the same credentials, so mAuth.uid
                                                                // is set for the writes that follow.
                                                                mAuth.signInWithEmailAndPassword(
                                                                    view.findViewById<EditText>(R.id.et_signup_email).getText().toString(),
                                                                    view.findViewById<EditText>(R.id.et_signup_confirmpassword).getText().toString()
                                                                ).addOnSuccessListener(object :
                                                                    OnSuccessListener<AuthResult> {
                                                                    override fun onSuccess(p0: AuthResult?) {
                                                                        val users: DatabaseReference = database.getReference("Users")
                                                                        // The user record is keyed by the Firebase uid.
                                                                        val user = users.child(mAuth.uid.toString())
                                                                        // A device without telephony has no id to list.
                                                                        val deviceEntry: DatabaseReference? = deviceiD?.let { dlist.child(it) }
                                                                        // Writes the same key-to-email shape that the device
                                                                        // check scans, so this device is found on a later
                                                                        // visit to the screen.
                                                                        deviceEntry?.setValue(view.findViewById<EditText>(R.id.et_signup_email).getText().toString())
                                                                        // New accounts start with 3 points and zeroed
                                                                        // counters.
                                                                        user.child("Points").setValue(3);
                                                                        user.child("Taskcounter").setValue(0)
                                                                        user.child("Taskdone").setValue(0)
                                                                        user.child("Scratchcard").setValue(0)
                                                                        user.child("Email").setValue(view.findViewById<EditText>(R.id.et_signup_email).getText().toString());
                                                                        user.child("Name").setValue(view.findViewById<EditText>(R.id.et_signup_name).getText().toString());
                                                                        user.child("Referredby").setValue(view.findViewById<EditText>(R.id.referral_code_signup).getText().toString());
                                                                        // first 4 letters of the name without whitespace, then first 4 chars of the uid
                                                                        val referralcode = view.findViewById<EditText>(R.id.et_signup_name).getText().toString().replace("\\s".toRegex(), "").substring(0, 4) + mAuth.uid.toString().substring(0, 4);
                                                                        user.child("Referralcode").setValue(referralcode);
                                                                        val referralCodes: DatabaseReference = database.getReference("ReferralCodelist")
                                                                        // Reads the whole code list once to find who owns
                                                                        // the entered referral code.
                                                                        referralCodes.addListenerForSingleValueEvent(object : ValueEventListener {
                                                                            override fun onDataChange(snapshot: DataSnapshot) {
                                                                                var uid = ""
                                                                                var parentspoint = 0.0
                                                                                val userlist = snapshot.children
                                                                                // Linear scan; uid stays "" when no key equals the
                                                                                // entered code. Keys are unique, so at most one
                                                                                // child matches.
                                                                                for (child in userlist) {
                                                                                    if (child.key == view.findViewById<EditText>(R.id.referral_code_signup).getText().toString()) {
                                                                                        uid = child.value.toString();
                                                                                    }
                                                                                }
                                                                                // Entries under this list are keyed "1", "2", and so
                                                                                // on, in the order referrals arrive.
                                                                                val referrerList = users.child(uid).child("Refferlist")
                                                                                referrerList.addListenerForSingleValueEvent(object : ValueEventListener {
                                                                                    override fun onCancelled(error: DatabaseError) {

                                                                                    }

                                                                                    override fun onDataChange(snapshot: DataSnapshot) {
                                                                                        // Next key is the current count plus one. Example: 2
                                                                                        // existing entries give key "3".
                                                                                        childcountreferall = snapshot.childrenCount.toInt() + 1;
                                                                                        // A uid longer than 5 characters is taken as
                                                                                        // "referrer found"; the empty default fails this
                                                                                        // test.
                                                                                        if (uid.length > 5) {
                                                                                            val referralEntry = referrerList.child(childcountreferall.toString());
                                                                                            referralEntry.setValue(referralcode);
                                                                                        }

                                                                                    }

                                                                                })


                                                                                // Uses the same found-referrer test to decide
                                                                                // whether to credit points.
                                                                                if (uid.length > 5) {
                                                                                    val referrerPoints = users.child(uid).child("Points");

                                                                                    referrerPoints.addListenerForSingleValueEvent(object : ValueEventListener {
                                                                                        override fun onCancelled(error: DatabaseError) {

                                                                                        }

                                                                                        override fun onDataChange(snapshot: DataSnapshot) {
                                                                                            // The stored value goes through its string form to a
                                                                                            // Double. Example: 3 becomes "3", then 3.0, and the
                                                                                            // write stores 6.0.
                                                                                            parentspoint = snapshot.value.toString().toDouble();
                                                                                            // Checked and cleared here, so the first credit in a
                                                                                            // process blocks every later one.
                                                                                            if (firstcount) {

                                                                                                referrerPoints.setValue(parentspoint + 3)
                                                                                                firstcount = false;
                                                                                            }
                                                                                        }

                                                                                    });

                                                                                }

                                                                            }

                                                                            override fun onCancelled(p0: DatabaseError) {
                                                                            }
                                                                        })


                                                                        // Maps the new code to this uid, the mapping that
                                                                        // later signups scan to find their referrer.
                                                                        val codeEntry: DatabaseReference = referralCodes.child(referralcode)
                                                                        // Navigation waits only for this write; the referral
                                                                        // reads and writes started above may still finish
                                                                        // after the screen has closed.
                                                                        codeEntry.setValue(mAuth.uid!!)
                                                                            .addOnSuccessListener(object : OnSuccessListener<Void> {
                                                                                override fun onSuccess(p0: Void?) {
                                                                                    pd!!.dismiss();
                                                                                    // The account is made; a screen already left has nothing to go on to.
                                                                                    if (activity == null) return
                                                                                    Toast.makeText(activity,
                                                                                        "Signup Success",
                                                                                        Toast.LENGTH_LONG)
                                                                                        .show()
                                                                                    // Opens the main screen and finishes the host
                                                                                    // activity, so Back does not return to signup.
                                                                                    startActivity(
                                                                                        Intent(activity!!,
                                                                                            MainActivity::class.java)
                                                                                    )
                                                                                    activity!!.finish();
                                                                                }

                                                                            }).addOnFailureListener { pd!!.dismiss() }
                                                                    }

                                                                }).addOnFailureListener { pd!!.dismiss() }
                                                            } else {
                                                                // The account exists at this point, but the user is
                                                                // told the signup failed and stays on this screen.
                                                                pd!!.dismiss();
                                                                Toast.makeText(activity, "Signup Failed", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                })
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A device already listed is refused, and the toast names the email saved for it.
                Toast.makeText(activity, "This device already registered with " + useemail, Toast.LENGTH_LONG)
                    .show();
            }
        }
    }
}
