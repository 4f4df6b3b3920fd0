/*
 * Connects the notification row's views to the fields of the message view holder. bind looks up
 * each of the seven ids in the given source and casts it to the field's type, and unbind clears
 * those fields again. findRequiredView receives the field name for its error message, so a layout
 * missing one of these ids fails when bind runs instead of leaving a field null.
 */
package com.ixlenor.zentenia.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlenor.zentenia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationAdapter$MesssageViewHolder$$ViewBinder<T extends NotificationAdapter.MesssageViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.typeImg, "field 'typeImg'");
    target.typeImg = (CircleImageView) finder.castView(view, R.id.typeImg, "field 'typeImg'");
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (TextView) finder.castView(view, R.id.contentView, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.timeView, "field 'timeView'");
    target.timeView = (TextView) finder.castView(view, R.id.timeView, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.typeView, "field 'typeView'");
    target.typeView = (TextView) finder.castView(view, R.id.typeView, "field 'typeView'");
    // The field names differ from the ids here: positionView takes posView, positionTextView takes
    // posTextView, and removeBtn takes message_remove.
    view = finder.findRequiredView(source, R.id.posView, "field 'positionView'");
    target.positionView = (ImageView) finder.castView(view, R.id.posView, "field 'positionView'");
    view = finder.findRequiredView(source, R.id.posTextView, "field 'positionTextView'");
    target.positionTextView = (TextView) finder.castView(view, R.id.posTextView, "field 'positionTextView'");
    view = finder.findRequiredView(source, R.id.message_remove, "field 'removeBtn'");
    target.removeBtn = (Button) finder.castView(view, R.id.message_remove, "field 'removeBtn'");
  }

  /**
   * Every field set in bind goes back to null, so the holder no longer keeps the row views.
   */
  @Override public void unbind(T target) {
    target.typeImg = null;
    target.contentView = null;
    target.timeView = null;
    target.typeView = null;
    target.positionView = null;
    target.positionTextView = null;
    target.removeBtn = null;
  }
}
