/*
 * Shows a swipeable sequence of intro pages passed in as a Page list extra, and reports how and
 * where the user left. The ViewPager's adapter builds one PageFragment per Page. Its scroll
 * listener blends the background colour between neighbouring pages and moves the indicator, and
 * page selection updates which of Skip, Next and Done are visible. Every exit path goes through
 * setExitResult, which returns the exit method and the current page index and then finishes.
 */
package moe.ixvilio.intro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.systemui.qr.PageIndicator

class IntroActivity : AppCompatActivity() {

    private lateinit var mViewPager: ViewPager
    private lateinit var mPages: List<Page>
    private lateinit var mSkipButton: Button
    private lateinit var mNextButton: ImageButton
    private lateinit var mDoneButton: Button
    private lateinit var mIndicator: PageIndicator
    /**
     * Holds the fractional pager position from the previous scroll callback; it is compared with
     * the new one to tell the scroll direction.
     */
    private var mOffset: Float = 0F

    /**
     * Does not call super, so back always finishes with RESULT_OK and EXIT_BACK instead of a plain
     * cancel.
     */
    override fun onBackPressed() {
        setExitResult(IntroActivity.EXIT_BACK, mViewPager.currentItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra throws here. An empty list finishes before any layout is set, leaving
        // the default canceled result.
        mPages = intent.getParcelableArrayListExtra(EXTRA_PAGES)!!

        if (mPages!!.isEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.activity_intro)

        mViewPager = findViewById(R.id.intro_pager)!!
        mSkipButton = findViewById(R.id.intro_button_skip)!!
        mNextButton = findViewById(R.id.intro_button_next)!!
        mDoneButton = findViewById(R.id.intro_button_done)!!
        mIndicator = findViewById(R.id.intro_indicator)!!

        mIndicator.setNumPages(mPages!!.size)

        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return PageFragment.newInstance(mPages!![position])
            }

            override fun getCount(): Int {
                return mPages!!.size
            }
        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Combines page index and fraction; for example, position 1 with offset 0.25 gives
                // 1.25.
                val offset: Float = position + positionOffset
                // Blend the background between the two pages visible while scrolling
                if (positionOffset > 0 && positionOffset < 1) {
                    // The early returns below also skip updating mOffset and the indicator.
                    if (offset == mOffset) {
                        return
                    }

                    val currentColor: Int
                    val nextColor: Int
                    if (offset > mOffset) {
                        // When moving forward from the last page there is no next page to blend
                        // toward.
                        if (position == mPages!!.size - 1) {
                            return
                        }

                        currentColor = mPages!![position].backgroundColor
                        nextColor = mPages!![position + 1].backgroundColor
                    } else {
                        nextColor = mPages!![position + 1].backgroundColor
                        currentColor = mPages!![position].backgroundColor
                    }

                    // Both directions blend from page position to page position + 1, weighted by
                    // positionOffset.
                    mViewPager.setBackgroundColor(ColorInterpolator.interpolate(currentColor, nextColor, positionOffset))
                }
                // Also reached when the pager is settled at offset 0. The background for a settled
                // page is set by showPage.
                mOffset = offset
                mIndicator.setLocation(mOffset)
            }

            override fun onPageSelected(position: Int) {
                showPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        mNextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Smooth-scrolls one page on; the resulting onPageSelected then updates the
                // buttons and background.
                mViewPager.setCurrentItem(mViewPager.currentItem + 1, true)
            }
        })

        mSkipButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setExitResult(IntroActivity.EXIT_SKIP, mViewPager.currentItem)
            }
        })

        mDoneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setExitResult(IntroActivity.EXIT_DONE, mViewPager.currentItem)
            }
        })

        // Sets the first page's buttons and background without waiting for a page change.
        showPage(0)
    }

    private fun showPage(position: Int) {
        updateButtons(position)
        mViewPager.setBackgroundColor(mPages!![position].backgroundColor)
    }

    /**
     * The first-page check wins, so a single-page list shows Skip and Next but never Done. Done is
     * INVISIBLE on the first page, keeping its layout space, but GONE on middle pages.
     */
    private fun updateButtons(position: Int) {
        if (position == 0) {
            mSkipButton.visibility = View.VISIBLE
            mDoneButton.visibility = View.INVISIBLE
            mNextButton.visibility = View.VISIBLE
        } else if (position == mPages!!.size - 1) {
            mSkipButton.visibility = View.GONE
            mDoneButton.visibility = View.VISIBLE
            mNextButton.visibility = View.GONE
        } else {
            mSkipButton.visibility = View.GONE
            mDoneButton.visibility = View.GONE
            mNextButton.visibility = View.VISIBLE
        }
    }

    private fun setExitResult(exitMethod: Int, exitPosition: Int) {
        // All exits report RESULT_OK. Callers tell them apart by the exit-method extra, and the
        // position is the zero-based current page.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_RESULT_EXIT_METHOD, exitMethod)
                .putExtra(EXTRA_RESULT_EXIT_POSITION, exitPosition))
        finish()
    }

    companion object {

        /**
         * These are the values returned under EXTRA_RESULT_EXIT_METHOD.
         */
        const val EXIT_BACK = 2
        const val EXIT_DONE = 3
        const val EXIT_SKIP = 1

        const val EXTRA_PAGES = "com.example.intro.IntroActivity.EXTRA_PAGES"

        const val EXTRA_RESULT_EXIT_METHOD = "com.example.intro.IntroActivity.RESULT_EXIT_METHOD"
        const val EXTRA_RESULT_EXIT_POSITION = "com.example.intro.IntroActivity.RESULT_EXIT_POSITION"
    }

}
