/*
 * Shows the lounge's banners as a view in a stack. Once the keyboard listener is registered, it
 * requests banners, keeps the response and draws it with runPendingAction, then sends a
 * home-banner screen log. Rolling groups go into the pager container. Single-image, list and
 * text-list groups go into the list container, either as the left image or as rows of a
 * BannerListLayout placed in the right container. On failure the error layout is made visible with
 * a retry that requests again, and sendSceneEnter limits the screen log to one send per stack
 * entry.
 */
package app.banner.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.board.ui.LoungeHelper
import app.analytics.Analytics
import app.analytics.ScreenName
import app.banner.view.BannerAdapter.BannerViewType
import app.banner.base.BaseStackView
import app.login.NngSession
import app.login.ServiceType
import app.api.ApiCallback
import app.api.request.type.RequestMode
import app.api.error.ApiErrorHandler
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.AppInitState
import app.image.ImageLoader
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.banner.BannerType
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import java.util.Locale

class BannerFragment(context: Context) : BaseStackView(context) {
	lateinit var root: View
	lateinit var parentActivity: Activity

	var listContainer: ViewGroup? = null
	var pagerContainer: BannerViewPager? = null
	var errorContainer: CommonApiErrorLayout? = null

	/**
	 * The last loaded response that held at least one supported group. It starts null and keeps
	 * its previous value when a load returns none; sendSceneEnterLog reports it.
	 */
	var recentBannerResponse: BannerResponse? = null
	/**
	 * True once the screen log has been sent; onStackEnter clears it so the next entry sends
	 * again.
	 */
	var sendSceneEnter: Boolean = false

	override fun createContentView(inflater: LayoutInflater): View {
		root = inflater.inflate(R.layout.nng_frag_main, this, true)

		listContainer = root.findViewById(R.id.banner_layout)
		pagerContainer = root.findViewById(R.id.pager_layout)
		errorContainer = root.findViewById(R.id.error_layout)

		val params = createLayoutParams()
		params.gravity = Gravity.CENTER
		root.layoutParams = params

		return root
	}

	override fun restoreContent(savedInstanceState: Bundle?) {

	}

	override fun registerKeyboardListener(view: View, savedInstanceState: Bundle?) {
		super.registerKeyboardListener(view, savedInstanceState)
		// Banners are requested here, after the base registration, so each call to this method
		// starts a new request.
		loadBanners()
	}

	/**
	 * Only a BannerResponse is drawn; anything else, null included, is ignored. One
	 * BannerListLayout is created lazily and shared by every single-image fallback and list group
	 * of this response, then added to the right container once at the end.
	 */
	override fun runPendingAction(pendingWorkload: Any?) {
		if (pendingWorkload is BannerResponse) {
			val data = pendingWorkload
			var listLayout: BannerListLayout? = null

			// Groups are applied in order and each one sets the container visibility, so the last
			// group decides which shows: ROLLING then LIST leaves the pager gone and the list
			// visible.
			for (group in data.bannerGroups) {
				when (group.bannerType) {
					BannerType.ROLLING -> {
						listContainer?.visibility = View.GONE
						pagerContainer?.visibility = View.VISIBLE
						pagerContainer?.setViewPagerCallback(viewPagerCallback)
						pagerContainer?.setFullResponseData(data)
						pagerContainer?.let {
							val items = group.bannerItems
							// Reports page 0 of items.size before the adapter is filled, for
							// example (0, 4) for four rolling items.
							it.callback?.onPageChanged(0, items.size)
							it.listAdapter.updateItems(BannerViewType.SQUARE, items)
							it.listAdapter.notifyDataSetChanged()
						}
						// The flag is true only for two or more items.
						viewPagerCallback?.onShown(group.bannerItems.size > 1)
					}

					BannerType.SINGLE_IMAGE -> {
						pagerContainer?.visibility = View.GONE
						listContainer?.visibility = View.VISIBLE

						// Only the first item of a single-image group is used; an empty group
						// changes visibility but adds nothing.
						if (group.bannerItems.isNotEmpty()) {
							val item = group.bannerItems[0]
							val leftImage = listContainer?.findViewById<ImageView?>(R.id.left_container)
							// If the layout has a left image view, the item is drawn there and a
							// click logs its position in the response and the upper-cased template
							// type. Without that view the item becomes a SQUARE row of the shared
							// list layout.
							if (leftImage != null) {
								leftImage.setOnClickListener(object : View.OnClickListener {
									override fun onClick(v: View?) {
										val logger = BannerAdapter
										val index = logger.findPosition(data, item)
										val type = data.templateType.code.uppercase(Locale.getDefault())
										logger.logClick(item, index, type)
										logger.logItemClick(item)
									}
								})
								ImageLoader.load(LoungeHelper.currentActivity, item.imageUrl, leftImage, true)
							} else {
								if (listLayout == null) {
									listLayout = BannerListLayout(context)
								}
								listLayout?.setFullResponseData(data)
								listLayout?.let {
									it.listAdapter.entries.add(BannerEntry(BannerViewType.SQUARE, item))
									it.listAdapter.notifyDataSetChanged()
								}
							}
						}
					}

					BannerType.LIST, BannerType.TEXT_LIST -> {
						pagerContainer?.visibility = View.GONE
						listContainer?.visibility = View.VISIBLE

						if (listLayout == null) {
							listLayout = BannerListLayout(context)
						}
						listLayout?.setFullResponseData(data)
						listLayout?.let {
							// LIST and TEXT_LIST groups are both drawn as LIST rows.
							it.listAdapter.updateItems(BannerViewType.LIST, group.bannerItems)
							it.listAdapter.notifyDataSetChanged()
						}
					}

					else -> {}
				}
			}

			// Skipped when no list group or single-image fallback created a layout, so a
			// rolling-only response adds nothing to the right container.
			if (listLayout != null) {
				val rightContainer = listContainer?.findViewById<FrameLayout?>(R.id.right_container)
				rightContainer?.addView(listLayout, FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT
				))
			}
		}
	}

	override fun shouldShowIndicator(): Boolean {
		if (listContainer == null || pagerContainer == null) {
			return false
		}

		val isListVisible = listContainer != null && listContainer?.visibility == View.VISIBLE
		val isPageVisible = pagerContainer != null && pagerContainer?.visibility == View.VISIBLE
		val pageSize = if (pagerContainer == null || pagerContainer?.listAdapter == null) {
			0
		} else {
			pagerContainer?.listAdapter?.itemCount!!
		}

		// Shows the indicator only for a visible pager over a hidden list with more than one page:
		// three rolling items give true, one gives false.
		return isPageVisible && !isListVisible && pageSize > 1
	}

	override fun onStackEnter() {
		sendSceneEnter = false
	}

	override fun onShow() {
		sendSceneEnterLog()
	}

	override fun getTagName() = "BannerFragment"

	fun loadBanners() {
		val config = NngSession.accessor.serviceConfig
		RequestFactory.newInstance()
				.request(RequestMode.BANNERS, RequestOptions.DEFAULT)
				.banners(config.getService(ServiceType.NNG).loungeId)
				.enqueue(object : ApiCallback() {
					override fun onSuccess(entity: Any?) {
						val data = entity as BannerResponse
						// An empty group list neither draws nor logs, and recentBannerResponse
						// keeps its old value.
						if (data.bannerGroups.isNotEmpty()) {
							for (group in data.bannerGroups) {
								when (group.bannerType) {
									// One supported group is enough to keep the whole response,
									// unsupported groups included.
									BannerType.ROLLING, BannerType.SINGLE_IMAGE, BannerType.LIST, BannerType.TEXT_LIST -> recentBannerResponse = data
									else -> {}
								}
							}
							// Draws recentBannerResponse rather than data, so if no group was
							// supported this is the earlier response, or null, which is ignored.
							runPendingAction(recentBannerResponse)
							// Covers the case where onShow ran before the response arrived and so
							// had nothing to log.
							sendSceneEnterLog()
						}
					}
				},
						object : ApiErrorHandler() {
							override fun onError(statusCode: Int, errorCode: Int, errorMessage: String) {
								super.onError(statusCode, errorCode, errorMessage)
								errorContainer?.visibility = View.VISIBLE
								errorContainer?.showError(
										errorMessage,
										object : View.OnClickListener {
											override fun onClick(v: View?) {
												// Retry hides the error layout and repeats the whole
												// request.
												errorContainer?.visibility = View.GONE
												loadBanners()
											}
										}
								)
							}
						})
	}

	fun sendSceneEnterLog() {
		// Sends once per stack entry, and only when a response is held. With none, the flag stays
		// false so a later call can still send.
		if (!sendSceneEnter) {
			recentBannerResponse?.let {
				Analytics.track(
						ScreenName.HOME_BANNER,
						Pair("lounge_id", AppInitState.loungeId),
						Pair("template_type", it.templateType.code.uppercase(Locale.getDefault())),
						Pair("orientation", it.layoutType.code.uppercase(Locale.getDefault()))
				)
				sendSceneEnter = true
			}
		}
	}
}
