/*
 * Shows one expandable question row: the title is always set, while the content and the arrow icon
 * follow the question's isShowing flag, so one holder renders both the collapsed and the expanded
 * state.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Question;
import com.calvidor.app.ui.base.ViewHolder;

public class QuestionViewHolder extends ViewHolder {

    @ViewById(R.id.title)   private TextView    title;
    @ViewById(R.id.content) private TextView    content;
    @ViewById(R.id.tag)     private TextView    tag;
    @ViewById(R.id.arrow)   private ImageView   arrow;

    public QuestionViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Question data) {
        title.setText(data.getTitle());
        content.setText(data.getContent());
        tag.setText(data.getTag());

        // Content is VISIBLE only while the question is expanded and GONE otherwise, so a
        // collapsed row takes no space for it.
        content.setVisibility(data.isShowing()?View.VISIBLE:View.GONE);
        tag.setVisibility(data.isShowing()?View.VISIBLE:View.GONE);
        tag.setVisibility(View.GONE);

        // The arrow points up when the row is expanded and down when it is collapsed.
        arrow.setImageResource(data.isShowing() ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down);
    }
}
