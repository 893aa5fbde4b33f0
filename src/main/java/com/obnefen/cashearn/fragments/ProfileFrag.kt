/*
 * Shows the signed-in user's profile from the Firebase Realtime Database node Users/<uid>. The
 * email, name, referral count and referral code each get their own value listener, registered
 * through listenWhileViewed with this fragment, and each callback writes into one TextView. The
 * invite button shares a text message that carries the imported referralcode value, and logout
 * signs out of Firebase and returns to LoginSignup.
 */
package com.obnefen.cashearn.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.obnefen.cashearn.LoginSignup
import com.obnefen.cashearn.R
import com.obnefen.cashearn.listenWhileViewed
import com.obnefen.cashearn.referralcode
import kotlinx.android.synthetic.main.profile_frag.*

class ProfileFrag : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.profile_frag, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadfirebasedata("Email", tv_user_email)
        loadfirebasedata("Name", tv_name)


        // The count is the number of direct children under Refferlist, so three entries show
        // "Total Referrals :3".
        FirebaseDatabase.getInstance()
                .getReference("Users")
                .child(FirebaseAuth.getInstance().uid.toString())
                .child("Refferlist")
                .listenWhileViewed(this, object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        tv_user_total_reffer.setText("Total Referrals :" + snapshot.childrenCount.toString())

                    }

                })

        // This listener only fills the label; the invite text below uses the imported
        // referralcode, not this snapshot.
        FirebaseDatabase.getInstance()
                .getReference("Users")
                .child(FirebaseAuth.getInstance().uid.toString())
                .child("Referralcode")
                .listenWhileViewed(this, object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        tv_refercode.setText("Reffer Code: "+snapshot.value)

                    }

                })


        // ACTION_SEND with a text/plain type lets the system offer any app that accepts shared
        // text.
        btn_invite.setOnClickListener {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Install this cash earning application and earn unlimited real cash. Use the referral code " + referralcode
        )
            intent.type = "text/plain"
            startActivity(intent)
        }


        // Signing out first means LoginSignup starts with no current user, and finishing the host
        // activity keeps Back from returning to the profile.
        btn_logout.setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            startActivity(Intent(activity!!, LoginSignup::class.java))
            activity!!.finish()
        }


    }

    // Listens on Users/<uid>/<child> and writes the value's string form into tv each time it
    // changes. The uid!! throws if no user is signed in.
    fun loadfirebasedata(child: String,tv: TextView) {
        FirebaseDatabase.getInstance()
                .getReference("Users")
                .child(FirebaseAuth.getInstance().uid!!)
                .child(child)
                .listenWhileViewed(this, object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        // view!! assumes the fragment's view still exists when the read is
                        // cancelled.
                        Toast.makeText(view!!.context, "Failed to load UserData.", Toast.LENGTH_SHORT).show()
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        tv.setText(snapshot.value.toString())
                    }

                })
    }


}
