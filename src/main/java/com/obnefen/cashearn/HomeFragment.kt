/*
 * Builds the home screen: inflates its layout and has Glide load a bundled drawable into each of
 * six image tiles, with one drawable reused across four of them.
 */
package com.obnefen.cashearn

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

class HomeFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the lookups below search this inflated tree before it is handed back.
        val view= inflater.inflate(R.layout.fragment_home, container, false)
        Glide.with(this).load(R.drawable.task_image).into(view.findViewById<ImageView>(R.id.today_task))
        Glide.with(this).load(R.drawable.offer_image).into(view.findViewById<ImageView>(R.id.offer))
        Glide.with(this).load(R.drawable.task_image).into(view.findViewById<ImageView>(R.id.video))
        Glide.with(this).load(R.drawable.task_image).into(view.findViewById<ImageView>(R.id.redeem))
        Glide.with(this).load(R.drawable.wheel_image).into(view.findViewById<ImageView>(R.id.wheel))
        Glide.with(this).load(R.drawable.task_image).into(view.findViewById<ImageView>(R.id.refer))
      return view
    }


}
