/*
 * Shows the signed-in user's profile from the Realtime Database under Users/<uid>: email, name,
 * referral count and referral code. Each value comes from its own listener, registered through
 * listenWhileViewed with this fragment, that writes into a TextView. The invite button shares a
 * plain-text message through the system share sheet, and the logout button signs out and hands
 * control to LoginSignup. All database paths are keyed by the current FirebaseAuth uid.
 */
package com.obnefen.cashearn

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ProfileFrag: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null root, so the layout is not attached here and the fragment manager
        // adds the returned view itself.
        val view: View = inflater.inflate(R.layout.profile_frag, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Email and Name use the shared helper; the referral nodes below need custom formatting,
        // so they get their own listeners.
        val tvusermail: TextView = requireView().findViewById(R.id.tv_user_email)
        loadfirebasedata("Email", tvusermail)

        val tvuname: TextView = requireView().findViewById(R.id.tv_name)
        loadfirebasedata("Name", tvuname)

        FirebaseDatabase.getInstance().getReference("Users")
                .child(FirebaseAuth.getInstance().uid.toString())
                .child("Refferlist").listenWhileViewed(this, object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val refercount: TextView = requireView().findViewById(R.id.tv_user_total_reffer)
                        // childrenCount counts the direct children of Refferlist, e.g. three
                        // stored referrals show "Total Referrals :3".
                        refercount.text= "Total Referrals :${snapshot.childrenCount}"
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                })

        FirebaseDatabase.getInstance().getReference("Users")
                .child(FirebaseAuth.getInstance().uid.toString())
                .child("Referralcode").listenWhileViewed(this, object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val refercode: TextView = requireView().findViewById(R.id.tv_refercode)
                        // The raw node value is shown as is; a missing node prints "null".
                        refercode.text= "Reffer Code: ${snapshot.value}"
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }

                })

        // ACTION_SEND with type text/plain lets the user pick any app that accepts shared text.
        requireView().findViewById<Button>(R.id.btn_invite).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, "Install this app and use the referral code $referralcode to get 3 rs as joining bonous.  https://play.google.com/store/apps/details?id=com.obnefen.cashearn")
            intent.type = "text/plain"
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.btn_logout).setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            // finish() closes the host activity so Back does not return to the profile after
            // signing out.
            startActivity(Intent(activity!!,LoginSignup::class.java))
            activity!!.finish()
        }
    }

    /**
     * Binds the TextView to Users/<uid>/<childKey>; it needs a signed-in user because uid!! throws
     * when uid is null.
     */
    fun loadfirebasedata(childKey: String, tv: TextView){
        val uid = FirebaseAuth.getInstance().uid!!
        val ref = FirebaseDatabase.getInstance().getReference("Users").child(uid).child(childKey)
        ref.listenWhileViewed(this, object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Kotlin's toString on a null value yields "null", so a missing child shows that
                // text.
                tv.text = dataSnapshot.value.toString()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Toast.makeText(view!!.context, "Failed to load UserData.",
                    Toast.LENGTH_SHORT).show()
            }
        })
    }
}
