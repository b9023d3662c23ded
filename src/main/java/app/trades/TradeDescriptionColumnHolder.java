/*
 * Cell holder that keeps the base text update and then recolours the text from the trade row,
 * using the row view's context.
 */
package app.trades;

import android.view.View;

import atws.activity.trades.TradesTableRow;

import rows.TableRow;

public class TradeDescriptionColumnHolder extends TradeColumn.TradeCellHolder {
               public final View holderView;
               public final TradeDescriptionColumn column;

               public TradeDescriptionColumnHolder(TradeDescriptionColumn descriptionColumn, View view, int textViewId, int width, View rowView) {
                 // Qualified superclass construction: TradeCellHolder is an inner class of
                 // TradeColumn, so it needs the column as its enclosing instance.
                 descriptionColumn.super(view, textViewId, width);
                 this.column = descriptionColumn;
                 this.holderView = rowView;
               }

               @Override
               public void update(TableRow tableRow) {
                 super.update(tableRow);
                 // Rows that are not a TradesTableRow, or that have no trade data, keep whatever
                 // colour the text view already has.
                 if (tableRow instanceof TradesTableRow) {
                    TradesTableRow tr2 = (TradesTableRow) tableRow;
                    if (tr2.getTradeData() != null) {
                        // Text color depends on the trade row
                        int currencyName = tr2.getCurrencyName(holderView.getContext());
                        getTextView().setTextColor(currencyName);
                    }
                 }
               }
            }
