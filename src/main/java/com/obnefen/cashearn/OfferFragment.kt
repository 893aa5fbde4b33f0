/*
 * Shows one list read live from the database, either the shopping entries or the offers, and opens
 * the tapped entry's link with an ACTION_VIEW intent. The node is chosen once per view from the
 * shopclick flag, and listenWhileViewed keeps the list in step with that node until the view is
 * destroyed.
 */
package com.obnefen.cashearn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class OfferFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shopping button asks for the shopping list, the offer tile for the offers.
        val node = if (shopclick) "Shopping" else "Offers"
        // Clearing the flag right after reading it means the next opening of this screen shows the
        // offers unless the shopping button sets the flag again.
        shopclick = false
        val list: ListView = view.findViewById(R.id.offer_list)
        FirebaseDatabase.getInstance().getReference(node).listenWhileViewed(this, object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val offers = snapshot.children.map { it.value as Map<*, *> }
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, offers.map { it["Name"].toString() })
                // Each data change builds a new adapter and click handler from the same offers
                // list, so a tapped position always indexes the children that are on screen.
                list.setOnItemClickListener { _, _, position, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(offers[position]["Link"].toString())))
                }
            }
        })
    }
}
