/*
 * Collects the inputs for a check deposit: the target account, an optional default-account
 * checkbox, the amount, and front and back photos of the check. Each widget's state lives in a
 * small holder class. A holder keeps its state while no view exists and pushes it onto the view in
 * bind, and clearRootView unbinds every holder. The fragment only parses the amount and picks the
 * chosen and default account; every user action goes to a DepositListener set by the host.
 * onCreateGuarded2 loads the holders from arguments or saved state, so it must run before
 * createViewGuarded binds them.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.content.res.AppCompatResources;

import ddmodel.DdAccount;

import atws.activity.lorvavia.LorvaViaBaseFragment;

import com.google.android.material.textfield.TextInputLayout;

import resources.ResourceStrings;

import validation.PinValidationResult;

import java.text.NumberFormat;
import java.text.ParseException;

import utils.NumberUtils;

public class LorvaViaCheckDepositFragment extends LorvaViaBaseFragment {
  /**
   * Receives every user action; while it is null, taps and submits do nothing.
   */
  private DepositListener listener;
  private final DefaultAccountCheck accountCheck = new DefaultAccountCheck();
  private final InfoTextHolder infoHolder = new InfoTextHolder();
  private final AccountSpinnerHolder accountHolder = new AccountSpinnerHolder();
  private final CheckImageHolder frontHolder = new CheckImageHolder();
  private final CheckImageHolder backHolder = new CheckImageHolder();
  /**
   * The amount text is parsed in the number format of NumberUtils.locale, so its decimal and
   * grouping separators apply.
   */
  private final NumberFormat amountFormat = NumberFormat.getInstance(NumberUtils.locale);

  /**
   * Set in createViewGuarded and read by submitAmount and showAmountError, so neither may run
   * before the view exists.
   */
  private TextInputLayout amountLayout;

  /**
   * Tracks which account, if any, the checkbox marks as default. selected is that account's index,
   * or -1 for none. defaultIndex is the account the checkbox currently refers to, which is the
   * spinner position. The box shows as checked only when the two are equal.
   */
  private static class DefaultAccountCheck {
    private int visibility = View.VISIBLE;
    private CheckBox checkBox;
    private int selected = -1;
    private int defaultIndex = 0;

    public int getSelected() {
      return selected;
    }

    public void hide() {
      visibility = View.GONE;
      if (checkBox != null)
        checkBox.setVisibility(View.GONE);
    }

    public void setIndices(int selected, int defaultIndex) {
      this.selected = selected;
      this.defaultIndex = defaultIndex;
    }

    /**
     * setChecked runs before the listener is attached, so restoring the checked state does not
     * change selected.
     */
    public void bind(CheckBox checkBox) {
      this.checkBox = checkBox;
      this.checkBox.setVisibility(visibility);
      this.checkBox.setChecked(selected == defaultIndex);
      this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            selected = defaultIndex;
          } else {
            // Unchecking clears the default only if it belonged to the current account. Example:
            // selected is 0 and the spinner moves to 2. setDefaultIndex(2) unchecks the box, the
            // listener sees 0 != 2, and account 0 stays the default.
            if (selected == defaultIndex) {
              selected = -1;
            }
          }
        }
      });
    }

    public void unbind() {
      checkBox = null;
    }

    /**
     * Called on every spinner selection so the box reflects whether the newly shown account is the
     * default.
     */
    public void setDefaultIndex(int i) {
      defaultIndex = i;
      if (checkBox != null) {
        checkBox.setChecked(selected == defaultIndex);
      }
    }

    public void show() {
      visibility = View.VISIBLE;
      if (checkBox != null)
        checkBox.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Tracks only whether the account info message is visible. The message text is never written to
   * the view here; it comes from the layout.
   */
  private static class InfoTextHolder {
    private int visibility = View.VISIBLE;
    private TextView infoView;

    public void bind(TextView infoView, View.OnClickListener clickListener) {
      this.infoView = infoView;
      this.infoView.setVisibility(visibility);
      this.infoView.setOnClickListener(clickListener);
    }

    public void unbind() {
      infoView = null;
    }

    /**
     * Only whether text is null matters: null hides the view, and any other value shows it.
     */
    public void setMessage(String text) {
      visibility = text == null ? View.GONE : View.VISIBLE;
      if (infoView != null) {
        infoView.setVisibility(visibility);
      }
    }
  }

  /**
   * Holds the account list and the current choice. While a spinner is bound, the choice is read
   * from the spinner. Otherwise it is read from the stored index, or from the single account when
   * there is only one.
   */
  private static class AccountSpinnerHolder {
    private int selectedIndex;
    private DdAccount[] accounts;
    private DdAccount selectedAccount;
    private Spinner spinner;

    /**
     * The position must lie within the accounts array.
     */
    public DdAccount accountAt(int position) {
      return accounts[position];
    }

    public DdAccount getSelectedAccount() {
      if (spinner != null) {
        return (DdAccount) spinner.getSelectedItem();
      } else {
        return selectedAccount;
      }
    }

    /**
     * While unbound, this returns the last position reported by the spinner listener or the
     * starting index given to setAccounts.
     */
    public int getSelectedIndex() {
      if (spinner != null) {
        return spinner.getSelectedItemPosition();
      } else {
        return selectedIndex;
      }
    }

    public void setAccounts(DdAccount[] accounts, int selectedIndex) {
      this.accounts = accounts;
      // A negative index, such as the -1 default used when nothing was saved, becomes 0, the first
      // account.
      this.selectedIndex = Math.max(selectedIndex, 0);
    }

    /**
     * Requires at least one account. With more than one account, the switcher shows the spinner in
     * child 0 and the checkbox is shown. With exactly one, it shows that account's name in child 1
     * and hides the checkbox.
     */
    public void bind(final ViewSwitcher switcher, final DefaultAccountCheck check, final InfoTextHolder infoHolder) {
      if (accounts.length > 1) {
        check.show();
        selectedAccount = null;
        switcher.setDisplayedChild(0);
        spinner = (Spinner) switcher.getChildAt(0);
        AccountAdapter adapter = new AccountAdapter(switcher.getContext(), accounts);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Every selection moves the checkbox target to the new account and shows or hides the
            // info message from that account's info text.
            selectedIndex = position;
            check.setDefaultIndex(selectedIndex);
            infoHolder.setMessage(accountAt(selectedIndex).getInfoText());
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
        });
        spinner.setAdapter(adapter);
        // Runs after setAdapter so the stored position applies to the filled spinner; the
        // selection listener then syncs the checkbox and the info message.
        spinner.setSelection(selectedIndex);
      } else {
        check.hide();
        selectedAccount = accounts[0];
        spinner = null;
        switcher.setDisplayedChild(1);
        ((TextView) switcher.getChildAt(1)).setText(selectedAccount.getDisplayName());
      }
    }

    public void unbind() {
      spinner = null;
    }
  }

  /**
   * Lists accounts by display name, reusing convertView when one is given instead of inflating a
   * new row.
   */
  private static class AccountAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final DdAccount[] accounts;

    public AccountAdapter(Context context, DdAccount[] accounts) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.accounts = accounts;
    }

    @Override
    public DdAccount getItem(int position) {
      return accounts[position];
    }

    @Override
    public int getCount() {
      return accounts.length;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView view;
      if (convertView != null) {
        view = (TextView) convertView;
      } else {
        view = (TextView) inflater.inflate(R.layout.ib_key_check_dropdown_item, parent, false);
      }
      view.setText(getItem(position).getDisplayName());
      return view;
    }
  }

  public abstract static class TextViewHelper {
    public static TextView setKeyedText(TextView textView, int textRes, boolean visible) {
      return setText(textView, ResourceStrings.getString(textRes, "${keyApp}"), visible);
    }

    // Shows the text when visible, otherwise hides the view and returns null.
    public static TextView setText(TextView textView, CharSequence text, boolean visible) {
      textView.setText(text);
      if (visible) {
        textView.setVisibility(View.VISIBLE);
        return textView;
      }
      textView.setVisibility(View.GONE);
      return null;
    }
  }

  /**
   * Holds one side of the check: the default icon and texts, the captured bitmap, and a validity
   * flag. It shows the bitmap with the subtitle when a photo exists, and the icon with the title
   * otherwise.
   */
  private static class CheckImageHolder {
    private Drawable defaultImage;
    private CharSequence defaultTitle;
    private CharSequence defaultSubtitle;
    private Bitmap image;
    private ImageButton imageButton;
    private Button textButton;
    // true while the image is marked as invalid
    private boolean valid = false;

    /**
     * The flag is stored inverted. Example: setValid(false) stores true and activates the image
     * button, and isValid then returns false.
     */
    public void setValid(boolean valid) {
      this.valid = !valid;
      if (imageButton != null) {
        imageButton.setActivated(this.valid);
      }
    }

    public boolean isValid() {
      return !valid;
    }

    public void setDefaults(Drawable image, CharSequence title, CharSequence subtitle) {
      defaultImage = image;
      defaultTitle = title;
      defaultSubtitle = subtitle;
    }

    /**
     * Must run after setDefaults, because showDefault and showImage read the stored icon and
     * texts.
     */
    public void bind(ImageButton imageButton, Button textButton, View.OnClickListener onClickListener) {
      this.imageButton = imageButton;
      this.imageButton.setOnClickListener(onClickListener);
      this.imageButton.setActivated(valid);
      this.textButton = textButton;
      this.textButton.setOnClickListener(onClickListener);
      if (image == null) {
        showDefault();
      } else {
        showImage();
      }
    }

    public final void showImage() {
      imageButton.setImageBitmap(image);
      textButton.setText(defaultSubtitle);
    }

    public final void showDefault() {
      imageButton.setImageDrawable(defaultImage);
      textButton.setText(defaultTitle);
    }

    /**
     * Also drops the captured bitmap, so a later bind shows the empty state.
     */
    public void clearDefaults() {
      defaultImage = null;
      defaultTitle = null;
      defaultSubtitle = null;
      image = null;
    }

    public void unbind() {
      imageButton = null;
      textButton = null;
    }

    /**
     * A null bitmap returns the holder to its default look. Views update at once only while bound;
     * otherwise the next bind shows the stored state.
     */
    public void setImage(Bitmap bitmap) {
      if (bitmap == null) {
        if (image != null) {
          if (imageButton != null) {
            showDefault();
          }
          image = null;
        }
      } else {
        image = bitmap;
        if (imageButton != null) {
          showImage();
        }
      }
    }
  }

  public void setListener(DepositListener listener) {
    this.listener = listener;
  }

  public void setFrontImage(Bitmap bitmap) {
    frontHolder.setImage(bitmap);
  }

  public void setBackImage(Bitmap bitmap) {
    backHolder.setImage(bitmap);
  }

  /**
   * Releases the drawables, texts and bitmaps held by both photo holders when the fragment is
   * about to be destroyed.
   */
  @Override
  public void onBeforeDestroy() {
    super.onBeforeDestroy();
    frontHolder.clearDefaults();
    backHolder.clearDefaults();
  }

  @Override
  public int getTitleRes() {
    return R.string.LORVAVIA_DEPOSIT_CHECK_TITLE;
  }

  @Override
  public void onCreateGuarded2(Bundle savedInstanceState) {
    super.onCreateGuarded2(savedInstanceState);
    // getParcelableArray returns Parcelable[], so its items are copied into a typed DdAccount
    // array.
    Parcelable[] parceables = getArguments().getParcelableArray("LorvaViaCheckDepositFragment.accounts");
    DdAccount[] accounts = DdAccount.CREATOR.newArray(parceables.length);
    System.arraycopy(parceables, 0, accounts, 0, parceables.length);

    Drawable drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ib_key_check_icon);

    CharSequence title = getResources().getText(R.string.LORVAVIA_DEPOSIT_CHECK_FRONT_TITLE);
    CharSequence message = getResources().getText(R.string.LORVAVIA_DEPOSIT_CHECK_FRONT_TEXT);
    frontHolder.setDefaults(drawable, title, message);

    title = getResources().getText(R.string.LORVAVIA_DEPOSIT_CHECK_BACK_TITLE);
    message = getResources().getText(R.string.LORVAVIA_DEPOSIT_CHECK_BACK_TEXT);
    backHolder.setDefaults(drawable, title, message);

    if (savedInstanceState == null) {
      // On first creation, the default from the arguments (0 when absent) serves as the checked
      // default, the spinner position and the source of the info message.
      int defaultAccountIdx = getArguments().getInt("LorvaViaCheckDepositFragment.accountDefault", 0);
      accountCheck.setIndices(defaultAccountIdx, defaultAccountIdx);
      // The account array must not be empty, and the default index must be valid for it.
      infoHolder.setMessage(accounts[defaultAccountIdx].getInfoText());
      accountHolder.setAccounts(accounts, defaultAccountIdx);
    } else {
      int accountSelected = savedInstanceState.getInt("LorvaViaCheckDepositFragment.accountSelected", -1);
      // setIndices takes the checked default first and the spinner position second, matching the
      // two keys written in onSaveState. A missing key gives -1, which means no default.
      accountCheck.setIndices(savedInstanceState.getInt("LorvaViaCheckDepositFragment.accountDefault", -1), accountSelected);
      accountHolder.setAccounts(accounts, accountSelected);
      // When the saved flag is missing, the photo counts as valid.
      frontHolder.setValid(savedInstanceState.getBoolean("LorvaViaCheckDepositFragment.checkFrontValidity", true));
      backHolder.setValid(savedInstanceState.getBoolean("LorvaViaCheckDepositFragment.checkBackValidity", true));
    }
  }

  @Override
  public void onSaveState(Bundle bundle) {
    super.onSaveState(bundle);
    // These keys must match those read in onCreateGuarded2, or restoring the state loses the
    // selection and the validity flags.
    bundle.putInt("LorvaViaCheckDepositFragment.accountDefault", accountCheck.getSelected());
    bundle.putInt("LorvaViaCheckDepositFragment.accountSelected", accountHolder.getSelectedIndex());
    bundle.putBoolean("LorvaViaCheckDepositFragment.checkFrontValidity", frontHolder.isValid());
    bundle.putBoolean("LorvaViaCheckDepositFragment.checkBackValidity", backHolder.isValid());
  }

  @Override
  public void clearRootView() {
    // Views are released, but the holders keep their state so the next createViewGuarded can
    // restore it.
    super.clearRootView();
    frontHolder.unbind();
    backHolder.unbind();
    accountCheck.unbind();
    infoHolder.unbind();
    accountHolder.unbind();
  }

  @Override
  public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View rootView = layoutInflater.inflate(R.layout.lorvavia_check_deposit, viewGroup, false);

    TextView title = rootView.requireViewById(R.id.title);
    // The message is hidden unless the showInfo argument is true; requireArguments throws if the
    // fragment has no arguments.
    TextViewHelper.setKeyedText(title, R.string.LORVAVIA_DEPOSIT_CHECK_MESSAGE, requireArguments()
        .getBoolean("showInfo"));

    CheckBox checkBox = rootView.findViewById(R.id.checkInfo);
    accountCheck.bind(checkBox);

    TextView msgView = rootView.findViewById(R.id.msgInfo);
    infoHolder.bind(msgView, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          DdAccount selected = accountHolder.getSelectedAccount();
          listener.onAccountSelected(selected);
        }
      }
    });

    ViewSwitcher viewSwitcher = rootView.findViewById(R.id.accountSwitcher);
    // Binds after the checkbox and info holders, because accountHolder.bind shows or hides the
    // checkbox and its listener updates both.
    accountHolder.bind(viewSwitcher, accountCheck, infoHolder);

    amountLayout = rootView.findViewById(R.id.amountLayout);

    ImageButton frontPhoto = rootView.findViewById(R.id.imageCheckFront);
    Button frontInfo = rootView.findViewById(R.id.msgCheckFront);
    frontHolder.bind(frontPhoto, frontInfo, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCaptureFront();
        }
      }
    });

    ImageButton backPhoto = rootView.findViewById(R.id.imageCheckBack);
    Button backInfo = rootView.findViewById(R.id.msgCheckBack);
    backHolder.bind(backPhoto, backInfo, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCaptureBack();
        }
      }
    });

    TextView infoView = rootView.findViewById(R.id.text_info);
    setHtmlTextRes(infoView, R.string.LORVAVIA_DEPOSIT_INFO_TEXT);

    rootView.requireViewById(R.id.buttonSubmit).setOnClickListener(this::onSubmitClick);
    return rootView;
  }

  /**
   * Finds accountId by searching from the last account down to index 1. If nothing matches, the
   * loop stops at 0. Example: ids [A, B, C] with "B" give 1, and "Z" gives 0. When accountId is
   * null or the array is empty, no default is stored and onCreateGuarded2 falls back to 0.
   */
  public static LorvaViaCheckDepositFragment newInstance(DdAccount[] accounts, String accountId, boolean showInfo) {
    LorvaViaCheckDepositFragment fragment = new LorvaViaCheckDepositFragment();
    Bundle arguments = LorvaViaBaseFragment.createBundleWithTitle(0);
    arguments.putParcelableArray("LorvaViaCheckDepositFragment.accounts", accounts);
    if (accountId != null && accounts.length > 0) {
      int position = accounts.length - 1;
      while (position > 0 && !accounts[position].getId().equals(accountId)) {
        --position;
      }
      arguments.putInt("LorvaViaCheckDepositFragment.accountDefault", position);
    }
    arguments.putBoolean("showInfo", showInfo);
    fragment.setArguments(arguments);
    return fragment;
  }

  private void onSubmitClick(View view) {
    submitAmount();
  }

  /**
   * Parsing reads the longest valid prefix of the text, so "12abc" gives 12. Text with no leading
   * number gives NaN; the error is logged and the listener is still called. accountId is the
   * account checked as default, or null when none is checked.
   */
  public final void submitAmount() {
    if (listener != null) {
      DdAccount account = accountHolder.getSelectedAccount();
      double amount = Double.NaN;
      try {
        amount = amountFormat.parse(amountLayout.getEditText().getText().toString()).doubleValue();
      } catch (ParseException | NullPointerException e) {
        getLogger().error(e.getMessage());
      }

      int selectedIndex = accountCheck.getSelected();
      String accountId = null;
      if (selectedIndex >= 0) {
        accountId = accountHolder.accountAt(selectedIndex).getId();
      }
      listener.onSubmit(account, amount, accountId);
    }
  }

  public void setFrontValid(boolean valid) {
    frontHolder.setValid(valid);
  }

  public void setBackValid(boolean valid) {
    backHolder.setValid(valid);
  }

  /**
   * Shows the validation result on the amount field through the base class's showInputError.
   */
  public void showAmountError(PinValidationResult pinValidationResult) {
    showInputError(amountLayout, pinValidationResult);
  }

  /**
   * Implemented by the host to capture photos, react to a tap on the account info, and send the
   * deposit.
   */
  public interface DepositListener {
    void onCaptureFront();
    void onCaptureBack();
    void onAccountSelected(DdAccount account);
    void onSubmit(DdAccount account, double amount, String accountId);
  }
}
