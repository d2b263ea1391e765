/*
 * Refund request screen for one order. The order id arrives in the intent. An API.OrderWorn
 * request fetches the order and its reasons, which become two parallel collections: reason ids in
 * refoundId and labels in refoundlist, index for index. initView then shows the order's password
 * and amount and lists the labels. Tapping a row stores that reason's id. The commit button checks
 * that exactly one of a picked reason or typed text is given, then posts API.OrderWornCommit. On
 * success it opens MyOrderActivity and closes. initView reads orderModel and both collections, so
 * here it runs from the fetch's success callback.
 */
package net.gardelio.yulewa.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MyOrderActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.widget.HeaderView;
import net.gardelio.yulewa.widget.MyListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 退款fragment
 */
@ContentView(R.layout.frag_worn)
public class RefoundFragment extends BaseFragment {

    @ViewInject(R.id.title_worn)
    private HeaderView title;

    @ViewInject(R.id.tv_showpassword_worn)
    private TextView tv_showpassword;

    @ViewInject(R.id.tv_money_worn)
    private TextView tv_money;

    @ViewInject(R.id.listview_worn)
    private MyListView listView;

    @ViewInject(R.id.et_editor_refound)
    private EditText et_editor;

    @ViewInject(R.id.btn_commit_worn)
    private Button btn_commit;

    /**
     * Index i of this list and of refoundId describe the same reason: its label here, its id
     * there.
     */
    private ArrayList<String> refoundlist = new ArrayList<>();
    private String oid;
    private OrderModel orderModel;
    private String[] refoundId;
    private HashMap<String, String> hashMap;
    /**
     * 0 means no reason has been picked. The commit check relies on this.
     */
    private int selectRefoundId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        oid = getActivity().getIntent().getStringExtra("oid");
        KLog.i("-----" + oid);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar();
        KLog.i("-----" + oid);
        // Fetches the order together with its refund reasons. orderModel.cause is a JSON object
        // string whose keys are reason ids and whose values are reason labels; a missing or
        // malformed one lists no reasons, and a typed reason can still be sent.
        final API.OrderWorn refound_order = new API.OrderWorn();
        refound_order.oid = oid;
        refound_order.post(ct, new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
                orderModel = JSON.parseObject(resultData,OrderModel.class);
                KLog.i("------"+orderModel);

                try {
                    // A null cause is parsed as an empty object, giving no reasons and no
                    // exception.
                    JSONObject jsonObject = new JSONObject(orderModel.cause == null ? "{}" : orderModel.cause);
                    KLog.i("------"+jsonObject);
                    // Both collections are rebuilt from this response. The array is sized to the
                    // key count, so j never runs past its end.
                    refoundlist = new ArrayList<>();
                    refoundId = new String[jsonObject.length()];
                    int j = 0;

                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        refoundId[j] = key;
                        String value = (String) jsonObject.get(key);
                        refoundlist.add(value);
                        KLog.i("ID", "网络数据的key：" + key + ",value为:" + value);
                        j++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                KLog.i("-------"+refoundlist);


                initView();
            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {

                super.handleFailure(errorCode, respInfo);
                // After the base handling, the server's message is shown as a toast.
                RefoundFragment.this.showToast(respInfo.getRespMsg());
            }
        });

    }



    private void initTitleBar() {
        title.setTitle("申请退款");
        title.setLeftTxt("返回");
        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        tv_showpassword.setText("密码:" + orderModel.getPassword());
        tv_money.setText(String.valueOf(orderModel.getAmount()));
        RefoundCauseAdapter refoundCauseAdapter = new RefoundCauseAdapter(getActivity(),refoundlist);
        // Single choice lets one reason appear chosen at a time. The id actually submitted is held
        // in selectRefoundId.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(refoundCauseAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes refoundId, whose keys are parsed as integers. For
                // example, key "3" stores 3. A later tap replaces the earlier choice.
                selectRefoundId = Integer.valueOf(refoundId[position]);

            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String et_refound_editor = et_editor.getText().toString().trim();
                // Both a picked reason and typed text are rejected, and so are neither. Only
                // exactly one reaches the request below.
                if (selectRefoundId != 0 && !TextUtils.isEmpty(et_refound_editor)){
                    showToast("退款原因只能选择一项");
                }else if (selectRefoundId == 0 && TextUtils.isEmpty(et_refound_editor)){
                    showToast("请选择退款原因且只能选择一项");
                }else {
                    API.OrderWornCommit orderWornCommit = new API.OrderWornCommit();
                    orderWornCommit.oid = oid;
                    // Only the field that was given is set, so the request carries either cid or
                    // cause.
                    if (selectRefoundId != 0) {
                        orderWornCommit.cid = selectRefoundId;
                    }

                    if (!TextUtils.isEmpty(et_refound_editor)){
                        orderWornCommit.cause = et_refound_editor;
                    }

                    orderWornCommit.post(ct, new IHttpSuccess() {

                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("----" + resultData);
                            // Returns to the order list and closes this screen, so Back does not
                            // lead here again.
                            toActivity(getActivity(), MyOrderActivity.class);
                            getActivity().finish();
                        }
                    });
                }


            }
        });

    }

    /**
     * Shows each refund reason label in a row. It reads the same list object initView passes in.
     */
    private class RefoundCauseAdapter extends BaseAdapter {
        private ArrayList<String> causedatas;
        private LayoutInflater inflater;

        public RefoundCauseAdapter(Context ctx, ArrayList<String> causedatas) {
            this.causedatas = causedatas;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return causedatas.size();
        }

        @Override
        public Object getItem(int position) {
            return causedatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position. The reason's server id comes from refoundId at that
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A row is inflated and its child views cached in the tag only the first time.
            // Recycled rows reuse the cached views and just get new text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_refound, null);
                holderView = new HolderView();
                holderView.tv_cause = (TextView) convertView.findViewById(R.id.tv_cause_refound);
                holderView.cb_id = (CheckBox) convertView.findViewById(R.id.cb_cause_id);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.tv_cause.setText(causedatas.get(position));


            return convertView;
        }

        class HolderView {
            TextView tv_cause;
            CheckBox cb_id;
        }

    }
}
