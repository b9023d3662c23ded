/*
 * Shows one deposited check: its image plus account, amount, balance, number, status and
 * description. onViewCreatedGuarded fills a ViewStub with the details layout and caches its views.
 * setDetails may run before or after the view exists. It always stores the data, binds at once
 * only when views are cached, and otherwise leaves binding to onViewCreatedGuarded.
 * onCreateGuarded2 reads the theme colours that DdCheck uses to style the amount and balance text.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.activity.lorvavia.directdebit.ImageFragment;
import atws.shared.util.BaseUIUtil;

import checkmodel.DdCheck;

import org.json.JSONException;

public class LorvaViaCheckDetailsFragment extends LorvaViaBaseFragment {
  /**
   * Protected so subclasses can read or replace the image shown by updateImage.
   */
  protected Bitmap bitmap;
  private DdCheck details;
  private int primaryColor;
  private int secondaryColor;
  private int accentColor;
  private ImageView imageView;
  private ProgressBar progressBar;
  private TextView titleView;
  private TextView amountView;
  private TextView subtitleView;
  private TextView balanceView;
  private TextView optionalView;
  private TextView numberView;
  private TextView statusView;
  private TextView descriptionView;

  @Override
  public void onBeforeDestroy() {
    super.onBeforeDestroy();
    bitmap = null;
  }

  @Override
  public int getTitleRes() {
    return R.string.LORVAVIA_DEPOSIT_CHECK_NUMBER;
  }

  /**
   * Together with getProgressBarId and getStubId, this tells onViewCreatedGuarded which views in
   * the inflated layout to use.
   */
  public int getImageViewId() {
    return R.id.imageView;
  }

  public int getProgressBarId() {
    return R.id.progressBar;
  }

  public int getStubId() {
    return R.id.stub;
  }

  @Override
  public void clearRootView() {
    // Only view references are dropped; details and bitmap stay, so a rebuilt view can bind them
    // again.
    super.clearRootView();
    progressBar = null;
    imageView = null;
    titleView = null;
    amountView = null;
    subtitleView = null;
    balanceView = null;
    optionalView = null;
    numberView = null;
    statusView = null;
    descriptionView = null;
  }

  @Override
  public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    return layoutInflater.inflate(R.layout.lorvavia_base_image_fragment, viewGroup, false);
  }

  @Override
  public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
    super.onViewCreatedGuarded(view, bundle);
    this.imageView = view.findViewById(getImageViewId());
    this.progressBar = view.findViewById(getProgressBarId());
    ViewStub viewStub = (ViewStub) view.findViewById(getStubId());
    viewStub.setLayoutResource(R.layout.lorvavia_check_details_fragment);
    View rootView = viewStub.inflate();
    this.titleView = rootView.findViewById(R.id.title);
    this.amountView = rootView.findViewById(R.id.amount);
    this.subtitleView = rootView.findViewById(R.id.subtitle);
    this.balanceView = rootView.findViewById(R.id.balance);
    this.optionalView = rootView.findViewById(R.id.optional);
    this.numberView = rootView.findViewById(R.id.checkNumber);
    this.statusView = rootView.findViewById(R.id.checkStatus);
    this.descriptionView = rootView.findViewById(R.id.description);
    // Binds data that arrived through setDetails before the view was built.
    if (details != null) {
      bindDetails(details);
    }
  }

  @Override
  public void onCreateGuarded2(Bundle savedInstanceState) {
    super.onCreateGuarded2(savedInstanceState);
    // Colours are resolved through the inflater's context, so they follow the theme the fragment
    // inflates with.
    LayoutInflater inflater = getLayoutInflater();
    Context context = inflater.getContext();
    primaryColor = BaseUIUtil.getThemeColor(context, R.attr.colorPrimary);
    secondaryColor = BaseUIUtil.getThemeColor(context, R.attr.colorSecondary);
    accentColor = BaseUIUtil.getThemeColor(context, R.attr.colorAccent);
  }

  public static LorvaViaCheckDetailsFragment newInstance() {
    return new LorvaViaCheckDetailsFragment();
  }

  public void setDetailsFromImage(DdCheck details, ImageFragment.CachedBitmap bitmap) {
    // A null cached bitmap means the check is shown without an image.
    setDetails(details, bitmap != null ? bitmap.getImageBitmap() : null);
  }

  public void setDetails(DdCheck details, Bitmap bitmap) {
    this.details = details;
    this.bitmap = bitmap;
    // progressBar doubles as the sign that views are cached: it is set in onViewCreatedGuarded and
    // cleared in clearRootView.
    if (progressBar != null) {
      bindDetails(details);
    }
  }

  public final void bindDetails(DdCheck details) {
    // The spinner is shown only while the check is pending.
    progressBar.setVisibility(details.isPending() ? View.VISIBLE : View.GONE);
    titleView.setText(details.getAccount().getDisplayName());
    amountView.setText(details.getAmountText(secondaryColor, accentColor));
    subtitleView.setText(details.getSubtitle());
    balanceView.setText(details.getBalanceText(primaryColor, accentColor));

    CharSequence optText = details.getOptionalText();
    if (optText == null) {
      optionalView.setVisibility(View.GONE);
    } else {
      optionalView.setVisibility(View.VISIBLE);
      optionalView.setText(optText);
    }

    numberView.setText(Long.toString(details.getNumber()));
    statusView.setText(details.getStatusText());
    descriptionView.setText(details.getDescription());

    updateImage();
  }

  /**
   * With no bitmap, the view is hidden and its previous image is released.
   */
  public final void updateImage() {
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      imageView.setVisibility(View.VISIBLE);
    } else {
      imageView.setImageBitmap(null);
      imageView.setVisibility(View.GONE);
    }
  }
}
