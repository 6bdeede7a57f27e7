/*
 * Runs the personal page: on creation it registers for the MINE_INFO reply and, when the network
 * is up, sends the request for it. The reply handler copies counts and profile fields from the
 * JSON into the userdata preferences. KeepInformation then redraws the page from those
 * preferences, never from the JSON directly. onResume also redraws, so the page shows saved values
 * at once and again after the reply lands. Clicks open a separate screen for each listed view.
 */
package com.zenrira.dddh.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.BaseFragment;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.mine.activitys.BusCooperActivity;
import com.zenrira.dddh.mine.activitys.CertificationActivity;
import com.zenrira.dddh.mine.activitys.MessageActivity;
import com.zenrira.dddh.mine.activitys.MyCollectActivity;
import com.zenrira.dddh.mine.activitys.MyInfoActivity;
import com.zenrira.dddh.mine.activitys.MyPhotoActivity;
import com.zenrira.dddh.mine.activitys.MyWalletActivity;
import com.zenrira.dddh.mine.activitys.PersonlActivity;
import com.zenrira.dddh.mine.activitys.ReplaceDrinkActivity;
import com.zenrira.dddh.mine.activitys.SetActivity;
import com.zenrira.dddh.mine.activitys.ShareActivity;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;
import com.zenrira.dddh.views.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineFragment extends BaseFragment {
    /**
     * The codes this fragment handles. MINE_INFO (1014) is also the action sent in initData.
     */
    private static final int[] MSG = {MsgConstant.MINE_INFO};
    @ViewInject(R.id.mine_head)
    private RoundImageView mine_head;
    @ViewInject(R.id.mine_name)
    private TextView name;
    @ViewInject(R.id.mine_ml)
    private TextView mine_ml;
    @ViewInject(R.id.mine_view)
    private View mine_view;
    @ViewInject(R.id.mine_rel0)
    private RelativeLayout mine_rel0;
    @ViewInject(R.id.rel7_view)
    private View rel7_view;
    @ViewInject(R.id.mine_rel7)
    private RelativeLayout mine_rel7;

    @ViewInject(R.id.mine_yhq)
    private View mine_yhq;
    @ViewInject(R.id.view_yhq)
    private View view_yhq;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.MINE_INFO:
                // 个人信息
                try {
                    // msg.obj must hold the reply body as a String, because any other type fails
                    // this cast.
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    Log.d("LOG", "个人信息----" + jsonObj.toString());
                    SharedPreferences mySharePreferences = getActivity()
                            .getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharePreferences.edit();
                    // Every value goes through one editor and the single commit below, so if a
                    // JSONException stops the block, no partial set is written.
                    editor.putInt("wait_pay", CommonUtil.jsonParserInt(jsonObj, "wait_pay"));
                    editor.putInt("in_process", CommonUtil.jsonParserInt(jsonObj, "in_process"));
                    editor.putInt("wait_discus", CommonUtil.jsonParserInt(jsonObj, "wait_discus"));
                    editor.putInt("photo_total", CommonUtil.jsonParserInt(jsonObj, "photo_total"));
                    editor.putInt("myhot_total", CommonUtil.jsonParserInt(jsonObj, "myhot_total"));
                    editor.putInt("hot_level", CommonUtil.jsonParserInt(jsonObj, "hot_level"));
                    editor.putString("avatar_src", CommonUtil.jsonParserString(jsonObj, "avatar_src"));
                    editor.putString("nick_name", CommonUtil.jsonParserString(jsonObj, "nick_name"));
                    editor.putString("user_sex", CommonUtil.jsonParserString(jsonObj, "user_sex"));
                    editor.putInt("user_age", CommonUtil.jsonParserInt(jsonObj, "user_age"));
                    editor.putInt("user_height", CommonUtil.jsonParserInt(jsonObj, "user_height"));
                    editor.putInt("user_weight", CommonUtil.jsonParserInt(jsonObj, "user_weight"));
                    editor.putString("user_desc", CommonUtil.jsonParserString(jsonObj, "user_desc"));
                    editor.putString("user_type", CommonUtil.jsonParserString(jsonObj, "user_type"));
                    // The commit runs before KeepInformation reads the same preferences, so the
                    // redraw sees the new values.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, redrawing from the values saved earlier.
                KeepInformation();
                break;
        }
        // Every message, handled here or not, is passed on to the base class.
        return super.handleMessage(msg);
    }

    private void KeepInformation() {
        // Reads only from the userdata preferences, so before any reply it draws the defaults: an
        // empty name, level 0 and the layout for a user type other than free_worker.
        SharedPreferences sharedata = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        name.setText(sharedata.getString("nick_name", ""));
        // Appending an empty string turns the int into text, because setText with a bare int would
        // be read as a resource id.
        mine_ml.setText(sharedata.getInt("hot_level", 0) + "");
        // A user_type of free_worker shows mine_rel0, its divider and the mine_yhq pair, and hides
        // mine_rel7 and its divider. Any other value, including a missing one, does the reverse.
        if (sharedata.getString("user_type", "").equals("free_worker")) {
            mine_rel0.setVisibility(View.VISIBLE);
            mine_view.setVisibility(View.VISIBLE);
            rel7_view.setVisibility(View.GONE);
            mine_rel7.setVisibility(View.GONE);
            mine_yhq.setVisibility(View.VISIBLE);
            view_yhq.setVisibility(View.VISIBLE);
        } else {
            mine_rel0.setVisibility(View.GONE);
            mine_view.setVisibility(View.GONE);
            rel7_view.setVisibility(View.VISIBLE);
            mine_rel7.setVisibility(View.VISIBLE);
            mine_yhq.setVisibility(View.GONE);
            view_yhq.setVisibility(View.GONE);
        }
        // The avatar is loaded by appending the saved avatar_src path to a fixed server address.
        Picasso.with(getActivity()).load("http://www.app-server.example" + sharedata.getString("avatar_src", ""))
                .into(mine_head);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from preferences on every return, picking up any values saved since the last
        // draw.
        KeepInformation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        x.view().inject(this, view);
        // Registration happens before initData sends the request, so the reply code is already
        // handled when it arrives.
        registerMessages(MSG);
        initData();
        return view;
    }

    private void initData() {
        // Offline, no request is sent and the page keeps showing the saved values.
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            // The request carries only the action, with no uid or data body.
            params.addBodyParameter("action", "1014");
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    @Event({R.id.mine_rel1, R.id.mine_rel2, R.id.mine_rel3, R.id.mine_rel4, R.id.mine_rel5,
            R.id.mine_name,
            R.id.mine_set, R.id.mine_info, R.id.mine_rel0, R.id.mine_rel1, R.id.mine_rel6,
            R.id.mine_rel7, R.id.mine_rel8})
    private void onClick(View view) {
        // Each view id opens its own screen, and mine_name leads to the login screen.
        switch (view.getId()) {
            case R.id.mine_rel1:
                // 我的零钱
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.mine_rel2:
                // 我的相册
                startActivity(new Intent(getActivity(), MyPhotoActivity.class));
                break;
            case R.id.mine_rel3:
                // 我的收藏
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
            case R.id.mine_rel4:
                // 分享好友
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.mine_rel5:
                // 我的消息
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.mine_name:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.mine_set:
                // 设置
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.mine_info:
                // 我的资料
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.mine_rel0:
                // 替你喝酒订单
                startActivity(new Intent(getActivity(), ReplaceDrinkActivity.class));
                break;
            case R.id.mine_rel6:
                // 个性标签
                startActivity(new Intent(getActivity(), PersonlActivity.class));
                break;
            case R.id.mine_rel7:
                // 商务合作意向
                startActivity(new Intent(getActivity(), BusCooperActivity.class));
                break;
            case R.id.mine_rel8:
                // 认证中心
                startActivity(new Intent(getActivity(), CertificationActivity.class));
                break;
        }
    }
}
