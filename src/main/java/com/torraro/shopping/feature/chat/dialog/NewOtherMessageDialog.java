/*
 * Builds a popup pinned to the top of the screen that shows a new chat message with the sender
 * name, HTML content and an avatar or initials. The constructor inflates the layout, removes the
 * window's title, background and dim, fills the views through setContent, and wires the card click
 * to the caller's listener. Tapping outside cancels it.
 */
package com.torraro.shopping.feature.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torraro.shopping.feature.chat.model.ChatContentModel;
import com.bumptech.glide.Glide;
import com.jrff.jffoods.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewOtherMessageDialog extends Dialog {

    public View view;

    public CircleImageView imgAvatar;
    public TextView imgAvatar_color;
    public TextView tvFullName;
    public TextView tvContent;
    public CardView cv;

    public NewOtherMessageDialog(Context context, ChatContentModel model, View.OnClickListener l) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, none of the view fields are set and the dialog is left with
        // no content.
        if(inflater != null) {
            view =  inflater.inflate(R.layout.fragment_new_message_noti,null, false);
            tvFullName = view.findViewById(R.id.tvFullName);
            imgAvatar = view.findViewById(R.id.imgAvatar);
            imgAvatar_color = view.findViewById(R.id.imgAvatar_color);
            tvContent = view.findViewById(R.id.tvContent);
            cv =  view.findViewById(R.id.cv);

            if(getWindow() != null) {
                // requestFeature must run before setContentView, which is why the window is
                // configured before the view is attached.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                //Bỏ background mặc định của Dialog
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //Bỏ luôn dimmed background
                getWindow().setDimAmount(0f);
                //Đóng dialog khi chạm ra ngoài
                setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
                // TOP gravity with a full-size layout places the card at the top of the screen,
                // over the transparent, undimmed window.
                lp.gravity = Gravity.TOP;
                getWindow().setAttributes(lp);
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            }
            setContentView(view);

            setContent(context, model);
            cv.setOnClickListener(l);
        }
    }

    public void setContent(Context context, ChatContentModel model) {
        tvFullName.setText(model.name);
        // The content is parsed as HTML, so markup in the message is rendered rather than shown as
        // literal text.
        tvContent.setText(Html.fromHtml(model.content));
        String userAvatar = null;
        // With no avatar URL, the image view is hidden but keeps its space (INVISIBLE) and the
        // initials text takes its place; otherwise Glide loads the URL into the circle view.
        if(userAvatar == null || TextUtils.isEmpty(userAvatar)) {
            imgAvatar.setVisibility(View.INVISIBLE);
            imgAvatar_color.setVisibility(View.VISIBLE);
            imgAvatar_color.setText(generateAvatar(model.name).toUpperCase());
        }
        else {

            Glide.with(context).load(userAvatar).fitCenter().into(imgAvatar);
        }
    }

    /**
     * Builds initials from the first character of the first and the last space-separated word. For
     * example, "ab cd ef" splits into three words and the loop acts only on the last, giving "ae";
     * "ab" gives "a"; null or an empty name gives an empty string. Empty words from leading or
     * repeated spaces add nothing, so " bob" gives "b".
     */
    private String generateAvatar(String name) {
        String res = "";
        if(name == null) return res;
        String[] nameArr = name.split(" ");
        if(nameArr.length > 0) {
            if(nameArr[0].length() > 0) res += nameArr[0].charAt(0);
            for(int j=1;j<nameArr.length;j++) {
                if(j == nameArr.length - 1) {
                    if(nameArr[j].length() > 0)
                        res += nameArr[j].charAt(0);
                }
            }
        }
        return res;
    }
}
