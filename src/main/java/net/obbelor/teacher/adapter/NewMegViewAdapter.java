/*
 * Fills message rows through the library CommonAdapter, whose convert is called with a holder and
 * the entity for one row. Name, time and avatar are always set. The rest depends on whether the
 * entity has a picture URL: with one, the picture and an optional caption are shown; without one,
 * text content is shown. A like marker appears only for liked entries that also report null
 * content.
 */
package net.obbelor.teacher.adapter;

import android.content.Context;
import android.view.View;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.entities.NewMegEntity;

public class NewMegViewAdapter extends CommonAdapter<NewMegEntity> {

    public NewMegViewAdapter(Context _context, List<NewMegEntity> _datas,
            int _layoutId) {
        super(_context, _datas, _layoutId);
    }

    @Override
    public void convert(ViewHolder holder, NewMegEntity entity) {
        if (entity != null) {
            holder.setText(R.id.tv_name, entity.getName())
                    .setText(R.id.tv_time, entity.getTime())
                    .setImage(R.id.iv_user_img, entity.getHeadUrl());
            String url = entity.getNePic();
            // A non-null, non-empty picture URL selects the image layout; an empty string is
            // treated the same as null.
            if (url != null && !"".equals(url)) {
                holder.getView(R.id.iv_content_img).setVisibility(View.VISIBLE);
                holder.setImage(R.id.iv_content_img, url);
                // Clears iv_content so a recycled row does not keep text from an earlier text-only
                // message.
                holder.setText(R.id.iv_content, "");

                // The caption is hidden when content is null or empty, so an image-only message
                // leaves no blank text line.
                if (entity.getContent()!=null && !entity.getContent().equals("")) {
                    holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_content, entity.getContent());
                }else {
                    holder.getView(R.id.tv_content).setVisibility(View.GONE);

                }


            } else {
                // Text-only branch: the image is hidden, iv_content receives getNeContent and
                // tv_content receives getContent.
                holder.getView(R.id.iv_content_img).setVisibility(View.GONE);
                holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                holder.setText(R.id.iv_content, entity.getNeContent());
                holder.setText(R.id.tv_content, entity.getContent());
            }
            // Example: getIsZan() of 1 with nullContent() true shows the marker; getIsZan() of 1
            // with content present, or any other getIsZan value, hides it.
            if (entity.getIsZan() == 1 && entity.nullContent()) {
                holder.getView(R.id.iv_like_tag).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_like_tag).setVisibility(View.GONE);
            }

        }
    }

}
