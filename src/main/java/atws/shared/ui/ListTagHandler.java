package atws.shared.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import app.ids.DimenIds;

import org.xml.sax.XMLReader;

/**
 * Base class for formatting &lt;ol&gt; and &lt;li&gt; tags
 * for the HTML text view.
 */
public abstract class ListTagHandler implements Html.TagHandler
{

	/**
	 * Create the tag handler that numbers ordered lists.
	 *
	 * @param context A context.
	 * @return A new tag handler.
	 */
	public static ListTagHandler fromActivity(final Activity context)
	{
		// getDimensionPixelSize rounds the resource to whole pixels, so the indent is an integer
		// pixel count.
		final Resources resources = context.getResources();
		final int spaceInPx = resources.getDimensionPixelSize(DimenIds.listIndent);
		return new BulletListTagHandler(spaceInPx);
	}

	/**
	 * Create an appropriate tag handler.
	 *
	 * @param indentPx The number of pixels to indent leading margins by.
	 */
	public ListTagHandler(final float indentPx)
	{
		// The cast drops any fraction, so 12.7f becomes an indent of 12 px.
		indent = (int) indentPx;
	}

	@Override public void handleTag(
			final boolean opening,
			final String tag,
			final Editable output,
			final XMLReader xmlReader)
	{
		if (opening)
		{
			handleCloseTag(tag, output);
		}
		else
		{
			handleOpenTag(tag, output);
		}
	}

	public final void handleOpenTag(final String tag, final Editable output)
	{
		if (tag.equalsIgnoreCase("ol"))
		{
			openOrderedList(output);
		}
		else if (tag.equalsIgnoreCase("li"))
		{
			openListItem(output);
		}
	}

	public final void handleCloseTag(final String tag, final Editable output)
	{
		if (tag.equalsIgnoreCase("ol"))
		{
			closeOrderedList(output);
		}
		else if (tag.equalsIgnoreCase("li"))
		{
			closeListItem(output);
		}
	}

	/**
	 * Called when a &lt;/ol&gt; tag is encountered.
	 *
	 * @param output Editable to that will be rendered as marked-up text.
	 *               This editable is the same object passed into
	 *               {@link Html.TagHandler#handleTag(boolean, String,
	 *               Editable, XMLReader)}.
	 */
	public abstract void openOrderedList(Editable output);

	/**
	 * Called when a &lt;ol&gt; tag is encountered.
	 *
	 * @param output Editable to that will be rendered as marked-up text.
	 *               This editable is the same object passed into
	 *               {@link Html.TagHandler#handleTag(boolean, String,
	 *               Editable, XMLReader)}.
	 */
	public abstract void closeOrderedList(final Editable output);

	/**
	 * Called when a &lt;/li&gt; tag is encountered.
	 *
	 * @param output Editable to that will be rendered as marked-up text.
	 *               This editable is the same object passed into
	 *               {@link Html.TagHandler#handleTag(boolean, String,
	 *               Editable, XMLReader)}.
	 */
	public abstract void openListItem(final Editable output);

	/**
	 * Called when a &lt;li&gt; tag is encountered.
	 *
	 * @param output Editable to that will be rendered as marked-up text.
	 *               This editable is the same object passed into
	 *               {@link Html.TagHandler#handleTag(boolean, String,
	 *               Editable, XMLReader)}.
	 */
	public abstract void closeListItem(final Editable output);

	/**
	 * Find the last span of the given type.
	 *
	 * @param spanned The string to search.
	 * @param kind    The type of span to be found.
	 * @return The object found, or null.
	 */
	public static Object getLastSpan(final Spanned spanned, final Class kind)
	{
		return findLastSpan(spanned, kind);
	}

	/**
	 * Append an object onto the given text, ensure that it is invisible.
	 *
	 * @param text   The text to which this span will be appended.
	 * @param marker The span to be appended.
	 */
	public static void addSpan(final Editable text, final Object marker)
	{
		appendSpan(text, marker);
	}

	/**
	 * Returns the last element of the getSpans array. Text with no span of this kind, including
	 * empty text, gives null.
	 */
	public static Object findLastSpan(final Spanned text, final Class kind)
	{
		// Look for the latest marker of this kind.
		final Object[] spans = text.getSpans(0, text.length(), kind);

		if (spans.length == 0)
		{
			return null;
		}
		// Return the last span found.
		return spans[spans.length - 1];
	}

	/**
	 * Places a zero-length span at the current end. With SPAN_MARK_MARK it stays at that offset
	 * when text is later inserted there, so it keeps marking where the list began.
	 */
	public static void appendSpan(final Editable text, final Object marker)
	{
		final int len = text.length();
		text.setSpan(marker, len, len, Spanned.SPAN_MARK_MARK);
	}

	/*
	 * A span to mark where an ordered list starts.
	 */
	public static class ListMarker
	{
		public ListMarker()
		{
		}
	}


	/**
	 * List tag handler that turns the {@link BulletSpan}s of an ordered list
	 * into numbered spans with a fixed indent.
	 */
	public static class BulletListTagHandler extends ListTagHandler
	{

		public BulletListTagHandler(final int i)
		{
			super(i);
		}

		@Override public void openOrderedList(final Editable output)
		{
			// No marker means there is no list start to number from, so nothing changes. The
			// marker is removed after use so a later list cannot pick it up again.
			final Object previousList = getLastSpan(output, ListMarker.class);
			if (previousList != null)
			{
				//
				// Replace the bullets with numbers.
				//
				final int start = output.getSpanStart(previousList);
				output.removeSpan(previousList);

				final BulletSpan[] spans = output.getSpans(0, output.length(), BulletSpan.class);

				// Find the first bullet that belongs to this list.
				int first;
				// Walks back to the last bullet that starts before the marker. Every bullet after
				// it in the array is treated as an item of this list. This holds only if the array
				// is ordered by start offset. If no bullet starts earlier, first ends at -1 and
				// all bullets are numbered.
				for (first = spans.length - 1; first >= 0; first--)
				{
					if (output.getSpanStart(spans[first]) < start)
					{
						break;
					}
				}

				// Numbering restarts at 1 for each list, so three items get labels 1, 2 and 3.
				int index = 1;
				for (int i = first + 1; i < spans.length; i++)
				{
					final BulletSpan span = spans[i];
					final int begin = output.getSpanStart(span);
					final int end = output.getSpanEnd(span);
					output.removeSpan(span);
					final NumberedLeadingMarginSpan s = new NumberedLeadingMarginSpan(indent);
					s.setLabel(index++);
					// EXCLUSIVE_EXCLUSIVE keeps the numbered span from growing when text is
					// inserted at either edge.
					output.setSpan(s, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		@Override public void closeOrderedList(final Editable output)
		{
			// The marker goes at the current end of the output. openOrderedList later uses its
			// offset as the boundary of the list.
			addSpan(output, new ListMarker());
		}

		/**
		 * Items add no spans of their own. Numbering works on the BulletSpans already in the
		 * output.
		 */
		@Override public void openListItem(final Editable output)
		{
		}

		@Override public void closeListItem(final Editable output)
		{
		}
	}

	/**
	 * The space in pixels that will be added to the
	 * margin of the leading edge of spans created by the tag handler.
	 */
	public final int indent;
}
