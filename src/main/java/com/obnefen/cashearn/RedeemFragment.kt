/*
 * Lets the user withdraw points to a phone number and logs each withdrawal. One listener keeps the
 * shared totalpoints value and the balance label in step with Users/<uid>/Points. A second
 * listener counts Withdrawalhistory entries into childCount, which is the key for the next record.
 * The withdraw button reads both values. A blocking progress dialog stays up until the history
 * listener reports data or an error.
 */
package com.obnefen.cashearn

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.DateFormat
import java.util.Date

class RedeemFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_redeem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setCancelable(false) keeps the dialog up until the history listener dismisses it in
        // onDataChange or onCancelled.
        val progressDoalog = ProgressDialog(activity!!)
        progressDoalog.setTitle("Setting up things....")
        progressDoalog.setMessage("Please wait page is loading....")
        progressDoalog.setCancelable(false)
        progressDoalog.show()

        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().uid!!)
                .child("Points").addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        Toast.makeText(activity!!, "Unable to load wallet balance", Toast.LENGTH_SHORT).show()

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // The stored value is parsed through its string form, e.g. 150 becomes
                        // 150.0. This is the value the withdraw check compares against.
                        totalpoints = dataSnapshot.value.toString().toDouble()
                        // The safe calls skip the label update when the view is no longer present.
                        view?.findViewById<TextView>(R.id.balance_count)?.text = totalpoints.toString()
                    }
                })
        // Key of the next withdrawal entry in the history
        var childCount = 0
        var user = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().uid!!)
        var withdrawalHistory = user.child("Withdrawalhistory")
        withdrawalHistory.addValueEventListener(object  : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // With two existing entries, childCount becomes 3, so the next record is written
                // under key "3". This keeps keys at 1..n when earlier entries were numbered the
                // same way.
                childCount = dataSnapshot.childrenCount.toInt() + 1
                progressDoalog.dismiss()
            }

            override fun onCancelled(p0: DatabaseError) {
                progressDoalog.dismiss()
            }

        })
        val bal = requireView().findViewById<TextView>(R.id.balance_count)

        // This shows whatever totalpoints holds before the Points listener first fires.
        bal.text = totalpoints.toString()

        val spin = requireView().findViewById<Spinner>(R.id.spinner)
        // Index 0 is a placeholder label; the position check below rejects it, so only the numeric
        // entries reach toInt().
        val amounts =
            arrayOf<String>("Select Amount","20","100","200","500","1000")
        val adapter = ArrayAdapter<String>(activity!!, R.layout.support_simple_spinner_dropdown_item, amounts)
        spin.adapter = adapter


        requireView().findViewById<Button>(R.id.btn_paytm_withdraw).setOnClickListener {
            // Both phone fields must be non-empty and identical; the number's format is not
            // checked.
            if ((((requireView().findViewById<AppCompatEditText>(R.id.phone_input).text.toString() == requireView().findViewById<AppCompatEditText>(R.id.rephone_input).text.toString())) && (requireView().findViewById<AppCompatEditText>(R.id.phone_input).text.toString().length >= 1 && requireView().findViewById<AppCompatEditText>(R.id.rephone_input).text.toString().length >= 1))){
                if (spin.selectedItemPosition >= 1){

                    val amount = spin.selectedItem.toString().toInt()
                    // The Int amount is compared with the Double balance, e.g. a balance of 150.0
                    // allows 100 but not 200.
                    if (totalpoints >= amount){
                        val currentDate = DateFormat.getDateTimeInstance().format(Date())
                        // Points is written first, and the history record is created only on
                        // success. For example, 150.0 minus 100 stores 50.0.
                        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().uid.toString()).child("Points").setValue(totalpoints - amount).addOnSuccessListener {
                            // Each field is a separate write under Withdrawalhistory/<childCount>,
                            // and every new record starts as "Pending".
                            withdrawalHistory.child(childCount.toString()).child("Date").setValue(currentDate)
                            withdrawalHistory.child(childCount.toString()).child("MobileNumber").setValue(requireView().findViewById<AppCompatEditText>(R.id.rephone_input).text.toString())
                            withdrawalHistory.child(childCount.toString()).child("Amount").setValue(amount)
                            withdrawalHistory.child(childCount.toString()).child("Status").setValue("Pending")
                            // totalpoints is refreshed by the Points listener once the new value
                            // lands, so this label matches the stored balance only after that
                            // update.
                            bal.text = totalpoints.toString()
                            Toast.makeText(activity!!, "Withdraw successful..", Toast.LENGTH_LONG).show()
                        }

                    }else{
                        Toast.makeText(activity!!, "You don't have enough token.", Toast.LENGTH_LONG).show()
                    }

                }else{
                    Toast.makeText(activity!!, "Select valid amount first.", Toast.LENGTH_LONG).show()
                }

            }else{
                Toast.makeText(activity!!, "Phone Number Doesn't match", Toast.LENGTH_LONG).show()
            }
        }
    }
}
