/*
 * Shows a bottom sheet describing an event contract: the question, the yes and no prices in their
 * side colors, an optional payout line, a learn-more button and a looping video. The companion
 * show() picks a subclass by app type and packs the inputs as string arguments. onViewCreated
 * reads them back by the same keys and fills the views that createContentView looked up. The
 * player is created only after a tap: resolveVideoLink requests the link asynchronously, and
 * initVideoPlayer then builds the ExoPlayer on the UI thread. Window focus changes pause and
 * resume playback, and onDestroyView releases the player so a recreated view starts with a new
 * one.
 */
package atws.activity.contractdetails4

import atws.app.R
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import atws.activity.contractdetails.ActivityNavigator
import atws.shared.activity.orders.OrderUtils
import atws.shared.control.AEventSide
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import control.AppType
import control.ServiceLocator
import resources.ResourceStrings
import links.DepositDestination
import links.LinkEntry
import links.VideoLinkCallback

abstract class BaseEventContractInfoBottomSheetDialogFragment()
  : TwsBottomSheetDialogFragment() {

  /**
   * Null until a video link is resolved and again after releasePlayer; initVideoPlayer uses it as
   * a guard so at most one player exists per view.
   */
  private var _player: ExoPlayer? = null
  /**
   * Set when the user pauses through the play button or player view, so that regaining window
   * focus does not restart a video the user stopped.
   */
  private var _userPaused: Boolean = false

  private lateinit var m_tvQuestion: TextView
  private lateinit var m_tvYes: TextView
  private lateinit var m_tvNo: TextView
  private lateinit var m_tvPayout: TextView

  private lateinit var m_btnLearnMore: Button

  private lateinit var m_videoPlayer: PlayerView
  private lateinit var m_videoThumbnail: ImageView
  private lateinit var m_videoPlayBtn: ImageView
  private lateinit var m_videoContainer: ViewGroup

  /**
   * Subclasses supply the layout, and it must contain every id below; requireViewById throws if
   * one of the video views is missing.
   */
  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(getLayoutResId(), container, false)

    m_tvQuestion = view.findViewById(R.id.eventQuestion)
    m_tvYes = view.findViewById(R.id.yesPrice)
    m_tvNo = view.findViewById(R.id.noPrice)
    m_tvPayout = view.findViewById(R.id.payout)
    m_btnLearnMore = view.findViewById(R.id.learnMoreBtn)
    m_videoPlayer = view.requireViewById(R.id.video)
    m_videoThumbnail = view.requireViewById(R.id.videoThumbnail)
    m_videoPlayBtn = view.requireViewById(R.id.videoPlayBtn)
    m_videoContainer = view.requireViewById(R.id.videoContainer)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val args = requireArguments()
    val currency = args.getString(KEY_CURRENCY)

    val questionMarkup = args.getString(KEY_EVENT_QUESTION)

    // A missing question becomes an empty string, so the view shows no text instead of failing.
    m_tvQuestion.text = Html.fromHtml(questionMarkup ?: "", Html.FROM_HTML_MODE_LEGACY)

    // Yes price
    val yesPrice = args.getString(KEY_EVENT_YES_BID_PRICE)
    val yesDisplayName = ResourceStrings.getString(AEventSide.YES.displayName)

    // With a price, the side name and the formatted amount go through one format string and are
    // parsed as HTML; without a price, a different string takes only the side name. The No block
    // below repeats this with the NO side's name and color.
    val displayYes: CharSequence =
      if (yesPrice != null) {
        val formattedYes = OrderUtils.formatWithCurrency(currency, true, yesPrice, "")
        Html.fromHtml(ResourceStrings.getString(2132083769, yesDisplayName, formattedYes), Html.FROM_HTML_MODE_LEGACY)
      } else {
        ResourceStrings.getString(2132083770, yesDisplayName)
      }

    // The span runs from 0 to the full length, so the whole label, including any text that came
    // from HTML, is drawn in the YES color.
    val yesSpan = SpannableString(displayYes)
    yesSpan.setSpan(
      ForegroundColorSpan(AEventSide.YES.color(requireContext())),
      0,
      yesSpan.length,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    m_tvYes.text = yesSpan

    // No price
    val noPrice = args.getString(KEY_EVENT_NO_BID_PRICE)
    val noDisplayName = ResourceStrings.getString(AEventSide.NO.displayName)

    val displayNo: CharSequence =
      if (noPrice != null) {
        val formattedNo = OrderUtils.formatWithCurrency(currency, true, noPrice, "")
        Html.fromHtml(ResourceStrings.getString(2132083769, noDisplayName, formattedNo), Html.FROM_HTML_MODE_LEGACY)
      } else {
        ResourceStrings.getString(2132083770, noDisplayName)
      }

    val noSpan = SpannableString(displayNo)
    noSpan.setSpan(
      ForegroundColorSpan(AEventSide.NO.color(requireContext())),
      0,
      noSpan.length,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    m_tvNo.text = noSpan

    val payout = args.getString(KEY_PAYOUT)
    // Only the exact string "1" shows the payout line; null or any other value hides it.
    BaseUIUtil.setVisibleOrGone(m_tvPayout, payout == "1")

    val faqButton = ServiceLocator.linkManager().getCachedLink(DepositDestination.EVENT_CONTRACT_FAQ)

    // The button is shown only when the cached FAQ link has a URL, but the click handler itself
    // does not read that link.
    m_btnLearnMore.visibility = if (faqButton?.url() != null) View.VISIBLE else View.GONE
    m_btnLearnMore.setOnClickListener {
      ActivityNavigator.openLearnMore()
    }

    // Sized here and again on every configuration change, because the height follows the current
    // screen height.
    updateVideoHeight()

    // A tap resolves the link and swaps the thumbnail for the player view; once the player exists,
    // initVideoPlayer replaces the play button's listener with a play/pause toggle.
    val clickCallback = View.OnClickListener {
      resolveVideoLink()
      m_videoThumbnail.visibility = View.GONE
      m_videoPlayer.visibility = View.VISIBLE
    }
    m_videoPlayBtn.setOnClickListener(clickCallback)
    m_videoThumbnail.setOnClickListener(clickCallback)

    // Losing window focus, as when another window covers the sheet, pauses the video; regaining
    // focus resumes it unless the user paused it.
    view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
      if (hasFocus) {
        resumePlayback()
      } else {
        pausePlayback()
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    updateVideoHeight()
  }

  override fun onDestroyView() {
    // Released before the view is torn down, so playback stops and the player no longer refers to
    // this view.
    releasePlayer()
    super.onDestroyView()
  }

  abstract fun getLayoutResId(): Int


  /**
   * Example: on a screen 2400 px tall the container gets 1800 px, three quarters of the height.
   * The existing layout params are changed in place, so requestLayout is needed for the new height
   * to take effect.
   */
  private fun updateVideoHeight() {
    val density = m_videoContainer.resources.displayMetrics
    val screenHeightPx = density.heightPixels

    val bottomSheetHeight = (screenHeightPx * 0.75).toInt()
    m_videoContainer.layoutParams.height = bottomSheetHeight
    m_videoContainer.requestLayout()
  }

  private fun initVideoPlayer(url: String) {
    // Returns early if a player already exists, as when the link is resolved twice, or if the view
    // was destroyed while the link request was pending.
    if (_player != null || view == null)
      return

    val player = ExoPlayer.Builder(requireContext()).build()
    // With playWhenReady and REPEAT_MODE_ALL, the video starts as soon as it is buffered and loops
    // until it is paused or released.
    player.playWhenReady = true
    player.repeatMode = Player.REPEAT_MODE_ALL
    m_videoPlayer.player = player

    val mediaItem = MediaItem.fromUri(Uri.parse(url))
    player.setMediaItem(mediaItem)

    player.prepare()
    player.play()

    // The play button is hidden at once; from then on the listener below shows it whenever the
    // player is not playing, for example while it buffers or after a pause.
    m_videoPlayBtn.visibility = View.GONE
    player.addListener(object : Player.Listener {
      override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        updatePlayButtonState()
      }

      override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        updatePlayButtonState()
      }
    })

    // Stored only after setup, so the toggle below and the focus handlers see a fully configured
    // player.
    _player = player

    // This toggle replaces the first-tap handler on the play button and is also set on the player
    // view; _userPaused records the choice for resumePlayback.
    val clickCallback = View.OnClickListener {
      _player?.let {
        if (it.isPlaying) {
          it.pause()
          _userPaused = true
        } else {
          it.play()
          _userPaused = false
        }
      }
    }
    m_videoPlayBtn.setOnClickListener(clickCallback)
    m_videoPlayer.setOnClickListener(clickCallback)
  }

  private fun resolveVideoLink() {
    val mgr = ServiceLocator.linkManager()
    // Both callbacks move to the UI thread before touching views. A null or empty URL and a failed
    // request both fall back to DEFAULT_VIDEO_LINK.
    mgr.requestLinks(DepositDestination.EVENT_CONTRACT_VIDEO, object : VideoLinkCallback {
      override fun onLinksResolved(links: MutableMap<String?, LinkEntry?>) {
        val entry =
          ServiceLocator.findLink(DepositDestination.EVENT_CONTRACT_VIDEO, links)
        val link = entry?.url()
        BaseUIUtil.runOnUiThread {
          if (link.isNullOrEmpty()) {
            logger()
              .warning(".resolveVideoLinkAndInitPlayer link data was not found in cache. Use failover URL: $DEFAULT_VIDEO_LINK")
            initVideoPlayer(DEFAULT_VIDEO_LINK)
          } else {
            initVideoPlayer(link)
          }
        }
      }

      override fun onFailed(failReason: String?) {
        logger()
          .warning(".resolveVideoLinkAndInitPlayer link resolution failed. Use failover URL: $DEFAULT_VIDEO_LINK")
        BaseUIUtil.runOnUiThread {
          initVideoPlayer(DEFAULT_VIDEO_LINK)
        }
      }
    })
  }

  private fun resumePlayback() {
    // Does nothing when no player exists yet, when it is already playing or loading, or when the
    // user paused it.
    if (_player?.isPlaying != true && _player?.isLoading != true && !_userPaused) {
      _player?.play()
    }
  }

  private fun pausePlayback() {
    _player?.pause()
  }

  /**
   * With no player, only the view's player reference is cleared.
   */
  private fun releasePlayer() {
    _player?.let {
      it.pause()
      it.clearMediaItems()
      it.release()
      _player = null
    }
    m_videoPlayer.player = null
  }

  /**
   * Keeps the play button visible whenever playback is not running: paused, buffering, ended or
   * idle.
   */
  private fun updatePlayButtonState() {
    _player?.let {
      BaseUIUtil.setVisibleOrGone(m_videoPlayBtn, !it.isPlaying)
    }
  }

  companion object {
    const val TAG: String = "EventContractInfoBottomSheetDialogFragment"
    private const val KEY_EVENT_QUESTION = "EventQuestion"
    private const val KEY_EVENT_YES_BID_PRICE = "EventYesBidPrice"
    private const val KEY_EVENT_NO_BID_PRICE = "EventNoBidPrice"
    private const val KEY_CURRENCY = "Currency"
    private const val KEY_PAYOUT = "Payout"
    private const val DEFAULT_VIDEO_LINK =
      "https://media.example/assets/intro-v1.mp4"

    /**
     * Any argument may be null. A null question shows empty text, a null price shows the no-price
     * string, and a null payout hides the payout line.
     */
    fun show(
      fragmentManager: FragmentManager,
      question: String?,
      currency: String?,
      yesBidPrice: String?,
      noBidPrice: String?,
      payout: String?
    ) {
      // AppType.impact() chooses the subclass, and with it the layout that getLayoutResId returns.
      val fragment: BaseEventContractInfoBottomSheetDialogFragment =
        if (AppType.impact()) {
          ImpactEventContractInfoBottomSheetDialogFragment()
        } else {
          EventContractInfoBottomSheetDialogFragment()
        }

      val args = Bundle()
      args.putString(KEY_EVENT_QUESTION, question)
      args.putString(KEY_EVENT_YES_BID_PRICE, yesBidPrice)
      args.putString(KEY_EVENT_NO_BID_PRICE, noBidPrice)
      args.putString(KEY_CURRENCY, currency)
      args.putString(KEY_PAYOUT, payout)
      fragment.arguments = args

      fragment.show(fragmentManager, TAG)
    }
  }

  override fun logName() = TAG
}
