/*
 * A generic order field shown as an Android Spinner over a list of typed items. initView builds
 * the adapter from a copy of the list and installs a selection listener that updates the text view
 * and notifies the change listener only when the selection really changes. refreshItems swaps in a
 * new list and tries to keep the old selection, onValueSet moves the spinner to a value set in
 * code, and setValue first adds an unknown value to the item list. The static accessors at the end
 * give refreshItems access to the shared state.
 */
package atws.shared.activity.orders;

import app.ids.LayoutIds2;
import app.ids.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

public abstract class OrderParamItemSpinner<T> extends OrderEntryFieldBase2
{
  /**
   * Assigned directly in initView, without a copy, and grown by setValue; the adapter holds its
   * own copy, so changes here reach the drop-down only when refreshItems reloads it.
   */
  public List<T> items;

  public ArrayAdapter adapter;
  /**
   * Holds the last value reported to the listener or set through onValueSet; onItemSelected
   * compares against it to skip duplicate notifications.
   */
  public T selectedValue;

  public OrderParamItemSpinner( Activity activity, ArrayList<T> itemList, View parentView, int titleResId, int fieldViewResId,
                                OrderEntryFieldBase2.ValueChangeListener listener )
  {
    super( new OrderEntryViewBuilder()
             .activity( activity )
             .parentView( parentView )
             .titleResId( titleResId )
             .fieldViewResId( fieldViewResId )
             .listener( listener )
             .items( itemList ) );
  }

  public void setItems( List<T> items )
  {
    // A null list is ignored and the previous list is kept.
    if( items != null )
    {
      this.items = items;
    }
  }

  public boolean containsItem( T item )
  {
    // Needs items to be non-null; setValue creates an empty list before calling this.
    return items.contains( item );
  }

  public abstract SpinnerAdapter createAdapter( Activity activity, List<T> items );

  /**
   * @return list of possible spinner values
   */
  public List<T> getItemList()
  {
    return items;
  }

  public final Spinner getSpinnerView()
  {
    return (Spinner)getFieldView();
  }

  @Override
  public Object getCurrentValue()
  {
    // An enabled field answers from its stored value. A disabled one reads the spinner's
    // selection, and a String found there is converted back through findValue and logged as an
    // error.
    if( isEnabled() )
    {
      return getValue();
    }
    Object selectedItem = getSpinnerView().getSelectedItem();
    if( selectedItem instanceof String )
    {
      selectedItem = findValue( (String)selectedItem );
      Logger.err( String.format( "OrderParamItemSpinner.getValue: spinner contains String type value '%s'", selectedItem ) );
    }
    return selectedItem;
  }

  /**
   * Change spinner list with list of items provided. Replaces previous list the object holds.
   * If previously selected item is present in a new list, the selection is set to that item.
   * If no such item is present in a new list and the list is not empty, then it shows first list element.
   */
  public void refreshItems( List<T> newItems )
  {
    // Example: with new items [A, B] and B selected before, B stays selected; if C was selected
    // before, A at position 0 is selected instead.
    boolean selectionRestored = false;

    setItems( newItems );

    // Save currently selected value, call it as 'old', before making any changes:
    Object oldSelectedValue = getSpinner( this ).getSelectedItem();

    // Automatic notification is off, so clear and each add don't each redraw the spinner; the
    // single notifyDataSetChanged at the end does that.
    getAdapter( this ).setNotifyOnChange( false );
    getAdapter( this ).clear();

    // Fill up spinner values and check if we can reselect old value:
    if( getItems( this ) != null && !getItems( this ).isEmpty() )
    {
      List<T> optionsList = getItems( this );
      for( T option : optionsList )
      {
        String value = toText( option );
        getAdapter( this ).add( option );
        // Each option, or its text, is matched against the previously selected item, and only the
        // first match counts.
        if( !selectionRestored && ( value.equals( oldSelectedValue ) || ( oldSelectedValue != null && oldSelectedValue.equals( option ) ) ) )
        {
          updateText( option );
          selectionRestored = true;
        }
      }

      // reestablish selected value or update with 1st element
      if( selectionRestored && oldSelectedValue != null )
      {
        setSelectedValue( this, (T)oldSelectedValue );
        updateText( getSelectedValue( this ) );
        getSpinner( this ).setSelection( getAdapter( this ).getPosition( getSelectedValue( this ) ) );
      }
      else if( getAdapter( this ).getCount() > 0 )
      {
        setSelectedValue( this, (T)getAdapter( this ).getItem( 0 ) );
        updateText( getSelectedValue( this ) );
        getSpinner( this ).setSelection( 0 );
      }
      else
      {
        setSelectedValue( this, (T)null );
      }
    }

    // With one item or none there is nothing to choose, so the field is active only when at least
    // two entries remain.
    setActive( getAdapter( this ).getCount() > 1 );
    getAdapter( this ).notifyDataSetChanged();
  }


  /**
   * An inner class, so each instance can use the outer field's pending-change state, current value
   * and toText.
   */
  public abstract class SpinnerAdapter extends ArrayAdapter
  {

    public SpinnerAdapter( Context context, int layoutResourceId, int resource, List<T> objects )
    {
      // A resource of 0 falls back to the default spinner_text view.
      super( context, layoutResourceId, resource == 0 ? ViewIds.spinner_text : resource, objects );
      setDropDownViewResource( LayoutIds2.spinner_dropdown_item );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
      View view = super.getView( position, convertView, parent );
      if( view instanceof TextView )
      {
        TextView textView = (TextView)view;
        // The closed spinner shows the field's current value, not the item at the given position,
        // in italic while changes are pending. The drop-down rows come from getDropDownView, which
        // this adapter leaves unchanged.
        textView.setTypeface( textView.getTypeface(), hasPendingChanges() ? Typeface.ITALIC : Typeface.NORMAL );
        Object item = getCurrentValue();
        textView.setText( toText( item ) );
      }
      return view;
    }
  }

  @Override
  public void initView( Activity activity, List itemList )
  {
    super.initView( activity, itemList );
    items = itemList;
    // The adapter gets its own copy of the list, so later additions to items don't change what it
    // shows.
    adapter = createAdapter( activity, new ArrayList<T>( items ) );
    getSpinnerView().setAdapter( adapter );

    getSpinnerView().setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
      {
        T selectedItem = (T)parent.getItemAtPosition( position );
        if( getTextView() != null )
        {
          getTextView().setText( toText( selectedItem ) );
        }

        // onValueSet stores selectedValue before it calls setSelection, so the callback that
        // follows finds an equal value and does not notify again.
        if( selectedValue == null || !selectedValue.equals( selectedItem ) )
        {
          T oldValue = selectedValue;
          selectedValue = selectedItem;
          OrderEntryFieldBase2.ValueChangeListener listener = getListener();
          // A listener of the extended kind also receives the value that was selected before,
          // along with the field as the source.
          if( listener instanceof OrderEntryFieldBase2.ExtendedValueChangeListener )
          {
            ((OrderEntryFieldBase2.ExtendedValueChangeListener)listener).onValueChangedWithSource( OrderParamItemSpinner.this, selectedItem, oldValue );
          }
          else
          {
            listener.onValueChanged( OrderParamItemSpinner.this, selectedItem );
          }
        }
      }

      @Override
      public void onNothingSelected( AdapterView<?> adapterView )
      {
      }
    } );
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Refreshes the adapter's views so that getView renders the current value and typeface again.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onValueSet( Object value )
  {
    int oldPosition = getSpinnerView().getSelectedItemPosition();
    selectedValue = ( T )value;
    // A null value, or one the adapter does not contain, gives a negative position, and the
    // spinner's selection is left unchanged.
    int newPosition = (value == null) ? -1 : adapter.getPosition( value );
    if( newPosition >= 0 && newPosition != oldPosition )
    {
      getSpinnerView().setSelection( newPosition );
    }
  }

  @Override
  public void setValue( Object value )
  {
    if( items == null )
    {
      items = new ArrayList<T>();
    }

    // A value missing from the list is appended before the base class stores it, so the value can
    // later show up among the items.
    if( value != null && !containsItem( ( T )value ) )
    {
      items.add( ( T )value );
    }

    super.setValue( value );
  }

  public static <T> ArrayAdapter getAdapter( OrderParamItemSpinner<T> paramItemSpinner )
  {
    return paramItemSpinner.adapter;
  }

  public static <T> List<T> getItems( OrderParamItemSpinner<T> paramItemSpinner )
  {
    return paramItemSpinner.items;
  }

  public static <T> T getSelectedValue( OrderParamItemSpinner<T> paramItemSpinner )
  {
    return paramItemSpinner.selectedValue;
  }

  public static <T> void setSelectedValue( OrderParamItemSpinner<T> paramItemSpinner, T value )
  {
    paramItemSpinner.selectedValue = value;
  }

  public static <T> Spinner getSpinner( OrderParamItemSpinner<T> paramItemSpinner )
  {
    return paramItemSpinner.getSpinnerView();
  }
}
