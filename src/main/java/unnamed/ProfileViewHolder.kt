/*
 * RecyclerView row that shows a user profile's name, phone and email. It inflates
 * list_item_profile. A click anywhere on the row calls the onEditProfile callback, which is fixed
 * at construction. bind can be called repeatedly as the row is reused.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class ProfileViewHolder(container: ViewGroup, onEditProfile: () -> Unit) : RecyclerView.ViewHolder(
    LayoutInflater.from(container.context).inflate(
        R.layout.list_item_profile,
        container,
        false
    )
) {

    /**
     * Looked up on first access and then cached, so each view id is searched once per holder.
     */
    private val usernameView by lazy { itemView.findViewById<TextView>(R.id.txt_license) }
    private val phoneView by lazy { itemView.findViewById<TextView>(R.id.txt_phone) }
    private val emailView by lazy { itemView.findViewById<TextView>(R.id.txt_email) }

    init {
        itemView.setOnClickListener { onEditProfile() }
    }

    fun bind(model: UserProfile) {
        usernameView.text = model.name
        phoneView.text = model.phone
        emailView.text = model.email
    }

}
