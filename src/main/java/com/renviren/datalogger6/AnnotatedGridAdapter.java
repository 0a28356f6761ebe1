/*
 * Adapter that renders AnnotatedImage items as grid cells, each showing a caption, its bitmap or a
 * placeholder, a selection background and an optional edit button. getView reuses recycled rows
 * through a RecordHolder stored as the row tag. Every caption is forced to the same line count,
 * which calculateMaxLines computes at construction and again in refreshData, so cells line up.
 * When the adapter is built with a listener, each cell's edit button passes the item's
 * "parentId:parentClass" string to it.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.model.AnnotatedImage;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;

class AnnotatedGridAdapter extends ArrayAdapter<AnnotatedImage> {
  private int layoutResourceId;
  private AnnotatedGridAdapterButtonListener mRowButtonListener;
  /**
   * selectedBackground is loaded in the constructors. defaultBackground is captured from the first
   * inflated row and restores unselected cells when rows are recycled.
   */
  private Drawable selectedBackground = null;
  private Drawable defaultBackground = null;
  /**
   * Starts at 1 and only grows; neither calculateMaxLines nor refreshData lowers it after long
   * captions are removed.
   */
  private int maxLines = 1;

  /**
   * Without a listener, getView hides each row's edit button.
   */
  AnnotatedGridAdapter(final Context context, final int layoutResourceId, final ArrayList<AnnotatedImage> data) {
    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    selectedBackground = ContextCompat.getDrawable(context, R.drawable.vector_imagerectangle);
    calculateMaxLines();
  }

  AnnotatedGridAdapter(final Context context, final int layoutResourceId, final ArrayList<AnnotatedImage> data,
      final AnnotatedGridAdapterButtonListener buttonListener) {

    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    mRowButtonListener = buttonListener;
    selectedBackground = ContextCompat.getDrawable(context, R.drawable.vector_imagerectangle);
    calculateMaxLines();
  }

  @Override
  public View getView(final int position, View row, final ViewGroup parent) {
    RecordHolder holder = null;
    int phId = R.drawable.placeholder;
    // The placeholder depends on the hosting activity: OperatorManagementActivity or a subclass
    // gets a person image, MyMachineManagementActivity gets a machine image, and anything else the
    // generic one.
    final Class cls = parent.getContext().getClass();

    if (cls != null) {
      if (OperatorManagementActivity.class.isAssignableFrom(cls)) {
        phId = R.drawable.placeholder_person;
      } else if (MyMachineManagementActivity.class.isAssignableFrom(cls)) {
        phId = R.drawable.placeholder_machine;
      }
    }

    if (row == null) {
      // Casts the adapter's context to Activity, so the adapter must be created with an Activity.
      final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      row = inflater.inflate(layoutResourceId, parent, false);
      holder = new RecordHolder();
      holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
      holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
      holder.hiddenText = (TextView) row.findViewById(R.id.item_hiddentext);
      holder.parentLayout = (LinearLayout) row.findViewById(R.id.item_layout);
      // Only the first inflated row's background is kept, and it is then shared by all unselected
      // cells.
      if (defaultBackground == null) {
        defaultBackground = holder.parentLayout.getBackground();
      }
    } else {
      holder = (RecordHolder) row.getTag();
    }
    row.setTag(holder);

    // Stays empty unless the item has both a parent id and a non-blank parent class, for example
    // "12:Operator".
    String hiddenTextValue = "";
    final AnnotatedImage item = getItem(position);
    if (item != null) {
      if (item.getParentId() != null && ScUtils.isNonBlank(item.getParentClass())) {
        hiddenTextValue = item.getParentId() + ":" + item.getParentClass();
      }
      holder.txtTitle.setText(item.getAnnotation());
      // Every caption gets the same height, whatever its own length.
      holder.txtTitle.setLines(maxLines);

      if (item.getImage() == null) {
        Bitmap icon;
        icon = BitmapFactory.decodeResource(getContext().getResources(), phId);
        holder.imageItem.setImageBitmap(icon);
      } else {
        holder.imageItem.setImageBitmap(item.getImage());
      }

      // Both branches set the background so a recycled row does not keep the previous item's
      // selection look.
      if (item.isSelected()) {
        holder.parentLayout.setBackground(selectedBackground);
      } else {
        holder.parentLayout.setBackground(defaultBackground);
      }

      // Set id and class values in hidden TextView
      holder.hiddenText.setText(hiddenTextValue);

      // Set up edit image button
      final Button editBtn = row.findViewById(R.id.annotatedImageEditButton);
      // The button is looked up on each bind, so layouts without that id get no edit button.
      if (editBtn != null) {
        if (mRowButtonListener != null) {
          editBtn.setVisibility(View.VISIBLE);
          holder.annotatedImageEditButton = editBtn;
          // Captures this bind's value. The listener is replaced on every bind, so a recycled row
          // reports its current item.
          final String finalHiddenText = hiddenTextValue;
          holder.annotatedImageEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              if (mRowButtonListener != null) {
                // Pass clicked button and record ID and class information
                mRowButtonListener.onEditRowButtonClick((Button) v, finalHiddenText);
              }
            }
          });
        } else {
          editBtn.setVisibility(View.GONE);
          holder.annotatedImageEditButton = null;
        }
      }
    }

    return row;
  }

  @Override
  public AnnotatedImage getItem(final int position) {
    return super.getItem(position);
  }

  @Override
  public long getItemId(final int position) {
    // Ids are just positions and change when the data changes.
    return position;
  }

  /**
   * Counts a line at each newline and at every 20th character since the last count; a trailing
   * partial line is not counted. For example, 45 characters with no newline counts 2 and "ab\ncd"
   * counts 1.
   */
  private void calculateMaxLines() {
    for (int i = 0; i < getCount(); i++) {
      final AnnotatedImage ai = getItem(i);
      if (ai != null && ai.getAnnotation() != null) {
        final String annotation = ai.getAnnotation();
        int lineCount = 0;
        int charCount = 0;
        for (int j = 0; j < annotation.length(); j++) {
          charCount++;
          if (annotation.charAt(j) == '\n' || charCount % 20 == 0) {
            lineCount++;
            charCount = 0;
          }
        }
        if (maxLines < lineCount) {
          maxLines = lineCount;
        }
      }
    }
  }

  /**
   * Replaces all items, recomputes the line count, then notifies so the grid redraws.
   */
  void refreshData(final List<AnnotatedImage> data) {
    clear();
    addAll(data);
    calculateMaxLines();
    notifyDataSetChanged();
  }

  /**
   * Cached child views of one row, stored as the row's tag.
   */
  class RecordHolder {
    TextView hiddenText;
    LinearLayout parentLayout;
    TextView txtTitle;
    ImageView imageItem;
    Button annotatedImageEditButton;
  }

  /**
   * Receives the clicked edit button and the row's hidden "parentId:parentClass" text.
   */
  interface AnnotatedGridAdapterButtonListener {
    void onEditRowButtonClick(Button b, String txt);
  }
}
