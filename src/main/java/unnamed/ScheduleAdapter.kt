/*
 * Shows a RecyclerView list of KeySchedule rows, each with its start and end time and a look
 * chosen by the schedule's status. setSchedules swaps the whole list and refreshes every row, and
 * onBindViewHolder hands the row, the adapter's context, the owner flag and the click callback to
 * ScheduleViewHolder.bind. Only for owners is the icon shown and a click listener installed that
 * passes the tapped KeySchedule to onClickKeySchedule. Styling needs a non-null context; with a
 * null context a row keeps whatever style it already had.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class ScheduleAdapter(
    private val context: Context?,
    private val isOwner: Boolean,
    private val onClickKeySchedule: (KeySchedule) -> Unit
) : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    
    /**
     * The adapter keeps its own copy, so later changes to the caller's list don't show until
     * setSchedules is called again.
     */
    private val schedules = arrayListOf<KeySchedule>()
    
    /**
     * A null list empties the adapter; notifyDataSetChanged then rebinds all visible rows without
     * item animations.
     */
    fun setSchedules(schedules: List<KeySchedule>?) {
        this.schedules.clear()
        if (schedules != null) this.schedules.addAll(schedules)
        this.notifyDataSetChanged()
    }
    
    override fun getItemCount(): Int = schedules.size
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the root's layout params are resolved.
        val view = layoutInflater.inflate(2131492943, parent, false)
        
        return ScheduleViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        // Styling uses the adapter's constructor context, not the row view's own context.
        holder.bind(context, schedules[position], isOwner, onClickKeySchedule)
    }
    
    /**
     * Fonts and child views are resolved lazily, once per holder, and reused each time the holder
     * is recycled and bound again.
     */
    class ScheduleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val regularTypeface by lazy { ResourcesCompat.getFont(itemView.context, 2131230721) as Typeface }
        private val boldTypeface by lazy { ResourcesCompat.getFont(itemView.context, 2131230720) as Typeface }
        private val iconView by lazy { itemView.findViewById<View>(R.id.next_icon) as AppCompatImageView }
        private val titleView by lazy { itemView.findViewById<View>(R.id.title) as AppCompatTextView }
        private val subtitleView by lazy { itemView.findViewById<View>(R.id.subtitle) as AppCompatTextView }
        private val detailView by lazy { itemView.findViewById<View>(R.id.detail) as AppCompatTextView }
        private val statusView by lazy { itemView.findViewById<View>(R.id.status) as AppCompatTextView }
        
        fun bind(context: Context?, keySchedule: KeySchedule, isOwner: Boolean, onClickKeySchedule: (KeySchedule) -> Unit) {
            titleView.text = keySchedule.startTime
            subtitleView.text = keySchedule.endTime
            
            applyStatusStyle(context, keySchedule)
            iconView.visibility = if (isOwner) {
                // A new listener is set on every owner bind, so a recycled row reports its current
                // schedule, not the one it showed before.
                itemView.setOnClickListener(ScheduleClickListener(onClickKeySchedule, keySchedule))
                View.VISIBLE
            } else View.GONE
        }
        
        private fun applyStatusStyle(context: Context?, keySchedule: KeySchedule) {
            if (context != null) {
                // EXPIRED and GRACE_PERIOD look the same; any other status falls to the inactive
                // style.
                when (keySchedule.status) {
                    KeyStatus.EXPIRED -> applyExpiredStyle(context)
                    KeyStatus.GRACE_PERIOD -> applyExpiredStyle(context)
                    KeyStatus.ACTIVE -> applyActiveStyle(context)
                    else -> applyInactiveStyle(context)
                }
            }
        }
        
        /**
         * Each style sets the start drawable, typefaces, text colors, icon tint and background of
         * every view, so switching a recycled row between statuses leaves nothing of the previous
         * look. Active rows use the bold font and a colored background, while the other two styles
         * use the regular font on white.
         */
        private fun applyActiveStyle(context: Context) {
            titleView.setStartDrawable(ContextCompat.getDrawable(context, 2131165397))
            titleView.setTypeface(boldTypeface, Typeface.BOLD)
            subtitleView.setTypeface(boldTypeface, Typeface.BOLD)
            detailView.setTypeface(boldTypeface, Typeface.BOLD)
            statusView.setTypeface(boldTypeface, Typeface.BOLD)
            titleView.setTextColor(ContextCompat.getColor(context, 2131034371))
            subtitleView.setTextColor(ContextCompat.getColor(context, 2131034371))
            statusView.setTextColor(ContextCompat.getColor(context, 2131034371))
            detailView.setTextColor(ContextCompat.getColor(context, 2131034174))
            tintImageView(context, iconView, 2131034138)
            itemView.setBackgroundColor(ContextCompat.getColor(context, 2131034163))
        }
        
        /**
         * Unlike the other styles, every text and the icon share a single color here.
         */
        private fun applyExpiredStyle(context: Context) {
            titleView.setStartDrawable(ContextCompat.getDrawable(context, 2131165396))
            titleView.setTypeface(regularTypeface, Typeface.NORMAL)
            subtitleView.setTypeface(regularTypeface, Typeface.NORMAL)
            detailView.setTypeface(regularTypeface, Typeface.NORMAL)
            statusView.setTypeface(regularTypeface, Typeface.NORMAL)
            titleView.setTextColor(ContextCompat.getColor(context, 2131034373))
            subtitleView.setTextColor(ContextCompat.getColor(context, 2131034373))
            statusView.setTextColor(ContextCompat.getColor(context, 2131034373))
            detailView.setTextColor(ContextCompat.getColor(context, 2131034373))
            tintImageView(context, iconView, 2131034373)
            itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        }
        
        /**
         * Shares the title, subtitle, status and icon colors with the active style, but uses a
         * different detail color, regular type and a white background.
         */
        private fun applyInactiveStyle(context: Context) {
            titleView.setStartDrawable(ContextCompat.getDrawable(context, 2131165395))
            titleView.setTypeface(regularTypeface, Typeface.NORMAL)
            subtitleView.setTypeface(regularTypeface, Typeface.NORMAL)
            detailView.setTypeface(regularTypeface, Typeface.NORMAL)
            statusView.setTypeface(regularTypeface, Typeface.NORMAL)
            titleView.setTextColor(ContextCompat.getColor(context, 2131034371))
            subtitleView.setTextColor(ContextCompat.getColor(context, 2131034371))
            statusView.setTextColor(ContextCompat.getColor(context, 2131034371))
            detailView.setTextColor(ContextCompat.getColor(context, 2131034173))
            tintImageView(context, iconView, 2131034138)
            itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        }
        
        /**
         * The relative setter, available from API 17, places the drawable at the start edge so it
         * moves to the right in right-to-left layouts; older versions fall back to the left edge,
         * and the lint suppression covers this version check.
         */
        @SuppressLint("ObsoleteSdkInt")
        private fun AppCompatTextView.setStartDrawable(drawable: Drawable?) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            else setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        
        /**
         * Captures the callback and the schedule at bind time; onClick ignores the clicked view
         * and passes that stored schedule.
         */
        class ScheduleClickListener(
            private val onClickKeySchedule: (KeySchedule) -> Unit,
            private val keySchedule: KeySchedule
        ): View.OnClickListener {
            override fun onClick(view: View?) {
                onClickKeySchedule.invoke(keySchedule)
            }
        }
    }
}
