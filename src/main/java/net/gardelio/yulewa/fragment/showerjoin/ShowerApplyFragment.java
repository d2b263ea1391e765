/*
 * Registration form for a show profile. On view creation it requests the profession list, turns
 * each key/value pair of the JSON reply into a map, and shows the values in a single-choice grid.
 * Tapping an item stores its key in profession and fetches texts for that profession, which fill
 * the field hints and the intro label. The commit button runs four validators in order; these also
 * copy the price, introduction and feature text into fields, which are then posted with the stored
 * key. On a result with tag 3 it opens MainActivity with an "OkShow" extra and finishes the host
 * activity.
 */
package net.gardelio.yulewa.fragment.showerjoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.utils.ViewUtils;
import net.gardelio.yulewa.widget.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_shower_apply)
public class ShowerApplyFragment extends BaseFragment {


  @ViewInject(R.id.fg_shower_apply_Etmoney)
  private EditText et_apply_money;
  @ViewInject(R.id.fg_shower_apply_editPar)
  private EditText et_apply_par;
  @ViewInject(R.id.fg_shower_apply_edit)
  private EditText et_apply_introduce;

  @ViewInject(R.id.fg_shower_apply_Tv)
  private TextView tv_apply_jieshao;

  @ViewInject(R.id.btn_shower_apply_commit)
  private Button btn_commit;

  @ViewInject(R.id.title_shower_apply)
  private HeaderView title;
  //GridView职业条目的key和value
  private static final String TAG_professionKey = "key";
  private static final String TAG_professionValue = "value";

  @ViewInject(R.id.fg_gv_shower_apply)
  private GridView gridView;

  private double douMoney;

  /**
   * Filled by initProfession, one map per JSON key; the same list object backs the grid adapter
   * and the click handler.
   */
  private List<HashMap<String, String>> professions = new ArrayList<>();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initTitleBar();
    initProfession();
    //提交资料
    btn_commit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // && stops at the first failing check, so only its toast shows: a valid price with a
        // 10-character introduction toasts the length rule and never reads the feature field. The
        // order matters because the later checks are what set strIntroduce and strPar, which are
        // read below.
        boolean inputValid = applyProfessionEntry() && applyMoney() && appplyIntroduceLength() && applyParLength();
        if (inputValid && !TextUtils.isEmpty(profession)) {
          API.ShowEditProfile post = new API.ShowEditProfile();
          // token is written through the class, so it is a static field shared by every
          // ShowEditProfile, not part of this post object.
          API.ShowEditProfile.token = application.getUser_2().getToken();
          post.profession = profession;
          // douMoney was set by applyMoney; an entry of "50" is sent as "50.0".
          post.price = String.valueOf(douMoney);
          post.introduce = strIntroduce;
          post.serviceContent = strPar;
          post.height = "";
          post.BWH = "";
          post.company = "";
          KLog.i(post);
          post.post(getActivity(), 3, false, new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
              if (tag == 3) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("OkShow", 1);
                startActivity(intent);
                getActivity().finish();
              }
            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
              super.handleFailure(errorCode, respInfo);
              showToast(respInfo.getRespMsg());
            }
          });

        }
      }
    });

  }

  /**
   * Set by the grid click (profession) and by the validators at commit time; they hold the last
   * values read, not the live field text.
   */
  private String profession;
  private String strIntroduce;
  private String strPar;

  private boolean applyProfessionEntry() {
    if (!TextUtils.isEmpty(profession)) {
      return true;
    }
    showToast("请选择职业");
    return false;
  }

  /**
   * Parses the trimmed price into douMoney as a side effect: "12.5" passes with 12.5, while "0" or
   * "-3" gets the greater-than-zero toast.
   */
  private boolean applyMoney() {

    String money = et_apply_money.getText().toString().trim();
    if (!TextUtils.isEmpty(money)) {
      try {
        douMoney = Double.parseDouble(money);
      } catch (NumberFormatException e) {
        douMoney = 0;
      }
      // Zero, negative and unreadable prices (such as a lone ".") fail here. Empty input gets
      // the separate toast below.
      if (douMoney > 0) {
        return true;
      } else {
        ViewUtils.showToast("报价必须大于0");
        return false;
      }
    }
    showToast("报价不能为0");
    return false;
  }

  private boolean appplyIntroduceLength() {
    strIntroduce = et_apply_introduce.getText().toString().trim();
    if (!TextUtils.isEmpty(strIntroduce)) {
      // length() counts UTF-16 units, so 20 Chinese characters and 20 ASCII letters both pass; an
      // empty string fails with the same toast.
      if (strIntroduce.length() >= 20) {
        return true;
      }
    }
    showToast("服务介绍最少20字");
    return false;
  }

  /**
   * Any non-blank text passes; only empty or whitespace-only input fails.
   */
  private boolean applyParLength() {
    strPar = et_apply_par.getText().toString().trim();
    if (!TextUtils.isEmpty(strPar)) {

        return true;

    }
    showToast("特点不能为空");
    return false;
  }


  /**
   * 初始化标题栏
   */
  private void initTitleBar() {
    title.setTitle("秀场注册");
    title.setLeftTxt("返回");
    title.setLeftTxtClickListner(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
  }

  /**
   * 秀场职业
   */
  private void initProfession() {


    API.ShowProfession showProfession = new API.ShowProfession();
    // Tag 347 identifies this request to the handler; the reply is read as one flat JSON object
    // mapping key to display name.
    showProfession.post(ct, 347, false, new IHttpSuccess() {
      @Override
      public void handleResult(int tag, String resultData) {
        try {

          JSONObject jsonObject = new JSONObject(resultData);
          //获取Json中的key  并迭代
          Iterator<String> iterator = jsonObject.keys();

          while (iterator.hasNext()) {
            HashMap<String, String> profession = new HashMap<String, String>();

            String key = iterator.next();
            // Each value is cast to String, so the reply must map every key to a string.
            String value = (String) jsonObject.get(key);

            profession.put(ShowerApplyFragment.TAG_professionKey, key);
            profession.put(ShowerApplyFragment.TAG_professionValue, value);

            professions.add(profession);
            KLog.i(professions);
            // Runs once per key, so the grid gets a fresh adapter after each entry; the last one
            // covers the whole list.
            initGridView(professions);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Binds each profession map to one grid cell and shows only its value; the key stays in the map
   * for the click handler.
   */
  class GridviewAdapter extends GeneralListAdapter<HashMap<String, String>> {

    public GridviewAdapter(Context ct, List<HashMap<String, String>> data, int itemLayoutId) {
      super(ct, data, itemLayoutId);
    }

    /**
     * 显示职业名称
     *
     * @param mViewHolder 封装的子控件集合
     * @param itemData    Item对应的数据
     * @param position    对应Item的索引值
     */
    @Override
    public void SetChildViewData(ViewHolder mViewHolder, HashMap<String, String> itemData, int position, ImageOptions imageOptions) {
      RadioButton txt = mViewHolder.getChildView(R.id.single_checkable_text);
      txt.setText(itemData.get(ShowerApplyFragment.TAG_professionValue));
    }
  }

  private void initGridView(final List<HashMap<String, String>> professions) {
    // Single choice mode lets only one RadioButton cell show as checked at a time.
    gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
    GridviewAdapter adapter = new GridviewAdapter(ct, professions, R.layout.view_checkable_text);
    gridView.setAdapter(adapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!professions.isEmpty()) {
          // The key is stored before the detail request, so the form can be committed even if that
          // request fails.
          profession = professions.get(position).get(ShowerApplyFragment.TAG_professionKey);
          API.ShowGetProfession showGetProfession = new API.ShowGetProfession();
          showGetProfession.pid = professions.get(position).get(ShowerApplyFragment.TAG_professionKey);
          showGetProfession.post(ct, 347, false, new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
              KLog.i(resultData);
              try {
                JSONObject jsonObject = new JSONObject(resultData);
                // optString returns "" for a missing key, so the checks below keep the current
                // hint or label when a field is absent.
                String par = jsonObject.optString("specialVersion");
                String jieshao = jsonObject.optString("msg");
                String serviceContent = jsonObject.optString("serviceContent");
                if (!TextUtils.isEmpty(par)) {
                  // specialVersion becomes the feature field's hint and serviceContent becomes the
                  // introduction hint; hints are not text, so the user must still type both.
                  et_apply_par.setHint(par);
                }
                if (!TextUtils.isEmpty(jieshao)) {
                  tv_apply_jieshao.setText(jieshao);
                }
                if (!TextUtils.isEmpty(serviceContent)) {
                  et_apply_introduce.setHint(serviceContent);
                }

              } catch (JSONException e) {
                e.printStackTrace();
              }

            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
              super.handleFailure(errorCode, respInfo);
              showToast(respInfo.getRespMsg());
            }
          });
        }
      }
    });
  }
}
