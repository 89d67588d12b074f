/*
 * Binds one ranking row: position number, name, level text, score and a rounded avatar loaded from
 * the thumbnail URL.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.PromotionRank;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.ViewUtils;

/**
 * 排行
 */
public class RankViewHolder extends ViewHolder {

    public RankViewHolder(View itemView) {
        super(itemView);
    }
    @ViewById(R.id.no)
    private TextView no;
    @ViewById(R.id.name)
    private TextView name;

    @ViewById(R.id.level_word)
    private TextView level_word;

    @ViewById(R.id.score)
    private TextView score;
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;

    /**
     * The index is shown exactly as passed, so the caller decides whether numbering starts at 0 or
     * 1.
     */
    public void bind(PromotionRank data,int index) {
        //设置序列号
        no.setText(String.valueOf(index));
        name.setText(data.getName());//姓名
        level_word.setText(data.getLevel_word());//等级
        score.setText(String.valueOf(data.getScore()));//分数
        ViewUtils.setUserAvatarUrl(data.getMeng_photo_thumb_url(), avatar);//头像

    }
}
