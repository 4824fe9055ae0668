/*
 * Builds the card views for a swipeable stack of user profiles, one card per entry of users.
 * getView inflates item_koloda only when no view is offered for reuse and stores a DataViewHolder
 * as the view's tag. On every call it rebinds that holder to the user at the position, so a reused
 * card keeps its listeners but shows new data. The holder's constructor wires the details toggle
 * and the report row, and bindData fills the image pager, tab row, profile rows and social icons.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import priveria.crush.R
import priveria.crush.architecture.adapters.viewpager.ImageViewPagerAdapter
import priveria.crush.architecture.models.Resource
import priveria.crush.architecture.models.User
import priveria.crush.architecture.views.NonSwipeableViewPager
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.invisible
import priveria.crush.utilities.extensions.isnotNull
import priveria.crush.utilities.extensions.visible

/**
 * getCount, getItem and getView all index users directly, so adapter positions map one to one onto
 * its entries. If listener is null, report taps do nothing.
 */
class KolodaAdapter(val context: Context?, val users: ArrayList<User>, val listener: KolodaReportListener?) : BaseAdapter() {


    /**
     * The holder lives as long as its view. user is a var because bindData replaces it when the
     * view is reused, and the report listener reads it at tap time rather than keeping the
     * constructor's user.
     */
    inner class DataViewHolder(var view: View, var user: User) : RecyclerView.ViewHolder(view) {

        init {
            // Each card loads both animations once and reuses them for every toggle. Calling
            // cancel before start restarts an animation that is still running.
            val animUp = AnimationUtils.loadAnimation(view.context, R.anim.details_move_up)
            val animDown = AnimationUtils.loadAnimation(view.context, R.anim.details_move_down)

            view.findViewById<Button>(R.id.detailsButton).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    animUp.cancel()
                    animUp.start()
                    visible(view.findViewById<ConstraintLayout>(R.id.detailsView))
                    view.findViewById<ConstraintLayout>(R.id.detailsView).setAnimation(animUp)
                    visible(view.findViewById<Button>(R.id.upDetailsButton))
                    view.findViewById<Button>(R.id.upDetailsButton).setAnimation(animUp)
                }


            })
            // This reverses the details button. The animation is attached before the views are
            // hidden.
            view.findViewById<Button>(R.id.upDetailsButton).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    animDown.cancel()
                    animDown.start()
                    view.findViewById<ConstraintLayout>(R.id.detailsView).setAnimation(animDown)
                    view.findViewById<Button>(R.id.upDetailsButton).setAnimation(animDown)
                    gone(view.findViewById<ConstraintLayout>(R.id.detailsView))
                    invisible(view.findViewById<Button>(R.id.upDetailsButton))
                }


            })



            // The listener is fixed when the adapter is built and is called once for each tap.
            view.findViewById<LinearLayout>(R.id.reportLayout).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Reports the user of the latest bindData call, the one the card shows.
                    listener?.onClicked(this@DataViewHolder.user)
                }

            })

        }

        /**
         * The card's user is replaced first, so a report tap during or after binding refers to the
         * new user.
         */
        internal fun bindData(context: Context?, user: User) {
            this.user = user
            // A recycled card first hides what it showed of its previous user; the parts this user
            // has are shown again below.
            for (part in listOf(R.id.topGradient, R.id.educationLayout, R.id.workLayout, R.id.locationLayout, R.id.descriptionLayout, R.id.lineView, R.id.socialNameLayout, R.id.socialLayout)) gone(view.findViewById<View>(part))
            // Tabs are cleared on every bind. Otherwise a card reused from a 3-image user for a
            // 2-image user would show 5 tabs.
            view.findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
            // The copy keeps user.resources unchanged when the main image is inserted. For
            // example, a user with mediaUrl and 2 resources gives media of size 3, with the main
            // image at index 0.
            val media = ArrayList<Resource>(user.resources)
            if (user.hasImage()) {
                val resource = Resource()
                resource.url = user.mediaUrl
                media.add(0, resource)
            }
            // Only two or more items get the gradient, the tabs and the tap zones. With one item
            // or none, no tabs are added and this bind sets no touch listeners.
            if (media.size > 1) {
                visible(view.findViewById<View>(R.id.topGradient))

                // One empty tab is added per media item. The tab row acts as the position
                // indicator, and its selected position is the only state the tap zones read.
                for(resource in media){
                    view.findViewById<TabLayout>(R.id.tabLayout).addTab(view.findViewById<TabLayout>(R.id.tabLayout).newTab())
                }

                // previewView steps back one page. With tab 2 selected, the pager moves to item 1
                // and tab 1 is selected. At tab 0 nothing moves. Returning false leaves the touch
                // unconsumed.
                view.findViewById<View>(R.id.previewView).setOnTouchListener(object: View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                            view.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition - 1)
                            view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition - 1)?.select()
                        }
                        return false
                    }
                })
                // nextView mirrors previewView but moves forward. With 3 tabs it moves from tab 0
                // to 1 and from 1 to 2, and does nothing at tab 2, which is tabCount - 1.
                view.findViewById<View>(R.id.nextView).setOnTouchListener(object: View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != view.findViewById<TabLayout>(R.id.tabLayout).tabCount - 1) {
                            view.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition + 1)
                            view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(view.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition + 1)?.select()

                        }

                        return false
                    }
                })

            }

            // The offscreen limit equals the media count, so the pager keeps all pages loaded. A
            // new ImageViewPagerAdapter is built on every bind.
            view.findViewById<NonSwipeableViewPager>(R.id.viewPager).setOffscreenPageLimit(media.size)
            view.findViewById<NonSwipeableViewPager>(R.id.viewPager).setAdapter(ImageViewPagerAdapter(context, media))
            // Page 0 matches the tab row, because TabLayout selects the first tab added after
            // removeAllTabs.
            view.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0, true)

            view.findViewById<TextView>(R.id.nameLabel).setText(user.nameAndAge)
            view.findViewById<TextView>(R.id.nameAndAgeField).setText(user.nameAndAge)
            // The report text uses firstName, while the two name fields show nameAndAge.
            view.findViewById<TextView>(R.id.reportLabel).setText("Report ${user.firstName}")

            // Education, work, location and the bio are all checked only inside this test. A user
            // with a bio but no profile therefore shows no description.
            if (user.profile.isnotNull()) {

                if (user.profile?.education.isnotNull()) {
                    visible(view.findViewById<LinearLayout>(R.id.educationLayout))
                    view.findViewById<TextView>(R.id.educationLabel).setText(user.profile?.education)
                }

                if (user.profile?.occupation.isnotNull()) {
                    visible(view.findViewById<LinearLayout>(R.id.workLayout))
                    view.findViewById<TextView>(R.id.workLabel).setText(user.profile?.occupation)
                }

                // The row needs both coordinates to be non-null, but it displays profile.distance
                // rather than the coordinates.
                if (user.profile?.longitude != null && user.profile?.latitude != null) {
                    visible(view.findViewById<LinearLayout>(R.id.locationLayout))
                    view.findViewById<TextView>(R.id.locationLabel).setText(user.profile?.distance)
                }

                if (user.bio.isnotNull()) {
                    visible(view.findViewById<LinearLayout>(R.id.descriptionLayout))
                    // The divider line is shown and hidden together with the description.
                    visible(view.findViewById<LinearLayout>(R.id.lineView))
                    view.findViewById<TextView>(R.id.descriptonLabel).setText(user.bio)
                }
            }

            // The whole social section depends on socials being non-null. Each of the five buttons
            // then gets either its connected or its not-connected icon. Both branches set a
            // background, so a reused card never keeps the previous user's icon.
            if (user.socials.isnotNull()) {
                visible(view.findViewById<LinearLayout>(R.id.socialNameLayout))
                visible(view.findViewById<LinearLayout>(R.id.socialLayout))
                if (user.socials?.facebook.isnotNull()) {
                    view.findViewById<ImageButton>(R.id.facebookButton).setBackground(view.context.getDrawable(R.drawable.fb_connected_icon))
                } else {
                    view.findViewById<ImageButton>(R.id.facebookButton).setBackground(view.context.getDrawable(R.drawable.fb_notconn_icon))
                }

                if (user.socials?.twitter.isnotNull()) {
                    view.findViewById<ImageButton>(R.id.twitterButton).setBackground(view.context.getDrawable(R.drawable.twt_connected_icon))
                } else {
                    view.findViewById<ImageButton>(R.id.twitterButton).setBackground(view.context.getDrawable(R.drawable.twt_notconn_icon))
                }

                if (user.socials?.instagram.isnotNull()) {
                    view.findViewById<ImageButton>(R.id.instagramButton).setBackground(view.context.getDrawable(R.drawable.insta_connected_icon))
                } else {
                    view.findViewById<ImageButton>(R.id.instagramButton).setBackground(view.context.getDrawable(R.drawable.insta_notconn_icon))
                }

                if (user.socials?.snapchat.isnotNull()) {
                    view.findViewById<ImageButton>(R.id.snapchatButton).setBackground(view.context.getDrawable(R.drawable.snap_connected_icon))
                } else {
                    view.findViewById<ImageButton>(R.id.snapchatButton).setBackground(view.context.getDrawable(R.drawable.snap_notconn_icon))
                }

                if (user.socials?.spotify.isnotNull()) {
                    view.findViewById<ImageButton>(R.id.spotifyButton).setBackground(view.context.getDrawable(R.drawable.sptf_connected_icon))
                } else {
                    view.findViewById<ImageButton>(R.id.spotifyButton).setBackground(view.context.getDrawable(R.drawable.sptf_notconn_icon))
                }
            }
        }
    }

    /**
     * onClicked is declared with a nullable user, but the holder passes its bound user.
     */
    interface KolodaReportListener {
        fun onClicked(user: User?)
    }

    /**
     * Each card goes through the same path whether it is new or reused: obtain a view and its
     * holder, then bind the user at position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        var dataViewHolder: DataViewHolder

        if (view == null) {
            view = LayoutInflater.from(parent?.context).inflate(
                R.layout.item_koloda,
                parent,
                false
            )

            // The user passed to the constructor only seeds the holder. bindData below rebinds it
            // to the same user anyway.
            val user = users[position]
            dataViewHolder = DataViewHolder(view, user)
            view.setTag(dataViewHolder)
        } else {
            // This cast expects every convertView to come from this adapter with a DataViewHolder
            // tag. Any other view would fail here.
            dataViewHolder = view.getTag() as DataViewHolder
        }

        // Binding runs on every call, which replaces the state left by the card's previous user.
        dataViewHolder.bindData(context, getItem(position))

        return view
    }

    override fun getCount(): Int {
        // This logs at error level each time the widget asks for the count.
        Log.e("usser12", "koloda users size: " + "${users.size}")
        return users.size
    }

    override fun getItem(position: Int): User {
        return users[position]
    }

    /**
     * The id is the position itself, so an entry's id changes whenever entries before it are added
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
