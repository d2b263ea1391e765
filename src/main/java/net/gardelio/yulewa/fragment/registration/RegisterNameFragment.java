/*
 * Gathers the profile step of registration: avatar image, nickname, birthday and home city. The
 * avatar and city come back through onActivityResult, and the birthday comes from a wheel date
 * picker. A private savedState bundle keeps the image path, birthday and city across view
 * destruction, and onActivityCreated restores them into the views. The next button validates the
 * fields and passes them to the host's ButtonListener.
 */
package net.gardelio.yulewa.fragment.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ChooseCityActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.utils.PhotoUtils;
import net.gardelio.yulewa.utils.ViewUtils;
import net.gardelio.yulewa.widget.WLQQTimePicker;
import net.gardelio.yulewa.widget.WheelDatePicker;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_register_name)
public class RegisterNameFragment extends BaseFragment implements View.OnClickListener
{
    @ViewInject(R.id.name_et)EditText mNameEt;
    @ViewInject(R.id.camera_ib)ImageButton mCameraButton;
    @ViewInject(R.id.next_bt)Button mNextButton;
    @ViewInject(R.id.choose_birthday_tv)TextView mChooseBirthdayTv;
    @ViewInject(R.id.choose_home_tv)TextView mChooseHomeTv;

    /**
     * Request codes shared between the launch calls and onActivityResult. Both photo codes take
     * the same branch there.
     */
    private static final int PICK_PHOTO = 1;
    private static final int TAKE_PHOTO = 0;
    private static final int CHOOSE_CITY_REQUEST_CODE = 2;
    private ButtonListener mListener;
    private String mNickname;
    private String mBirthday;
    private String mUserImagePath;
    private String mHomeCity;
    private ImageOptions options;
    /**
     * Set only when a non-empty image path was obtained or restored. checkContent requires it
     * before anything else.
     */
    private boolean isChooseUserImg = false;
    /**
     * Survives onDestroyView while the fragment instance lives, for example on the back stack,
     * where no saved instance state is delivered.
     */
    private Bundle savedState = new Bundle();

    public interface ButtonListener
    {
        void OnRegisterNameFinish(String nickname, String birthday, String userImage, String homeCity);
    }

    public static RegisterNameFragment newInstance()
    {
        return new RegisterNameFragment();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The nickname is not stored in either bundle. Restoring it is left to the EditText's own
        // state.
        if(null!=savedState){
            // A re-created fragment starts with an empty savedState; the system hands back the
            // state saved before.
            Bundle bundle = savedInstanceState != null ? savedInstanceState : savedState.getBundle("Bundle");
            if (null != bundle) {
                mUserImagePath = bundle.getString("ImagePath");
                mBirthday = bundle.getString("birthday");
                mHomeCity = bundle.getString("homeCity");
                isChooseUserImg = !TextUtils.isEmpty(mUserImagePath);
                // options was already built in onViewCreated, which runs before onActivityCreated,
                // so the bind uses the avatar sizing.
                x.image().bind(mCameraButton, bundle.getString("ImagePath"), options);
                mChooseBirthdayTv.setText(bundle.getString("birthday"));
                mChooseHomeTv.setText(mHomeCity);
            }
        }
    }

    /**
     * Writes the same three keys as onDestroyView and also keeps a copy in savedState, so either
     * restore path finds them.
     */
    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("ImagePath", mUserImagePath);
        outState.putString("birthday", mBirthday);
        outState.putString("homeCity", mHomeCity);
        savedState.putBundle("Bundle", outState);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        Bundle bundle = new Bundle();
        bundle.putString("ImagePath", mUserImagePath);
        bundle.putString("birthday", mBirthday);
        bundle.putString("homeCity", mHomeCity);
        savedState.putBundle("Bundle", bundle);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Sizes decoded avatars to 120dp square, circular and center-cropped. Values are converted
        // to pixels for the current density.
        options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
            .setRadius(DensityUtil.dip2px(5))
                // 如果ImageView的大小不是定义为wrap_content, 不要crop.
            .setCrop(true).setCircular(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();
    }

    @Override public void initView()
    {
        super.initView();
        mCameraButton.setOnClickListener(this);
        mChooseBirthdayTv.setOnClickListener(this);
        mChooseHomeTv.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
    }

    /**
     * The host activity must implement ButtonListener, or attaching throws.
     */
    @Override public void onAttach(Context context)
    {
        super.onAttach(context);
        if (!(context instanceof ButtonListener))
        {
            throw new RuntimeException(
                context.toString() + " must implement ButtonListener");
        } else
        {
            mListener = (ButtonListener) context;
        }
    }

    @Override public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override public void onClick(View v)
    {
        // Hides the keyboard first for every click, so the dialog, picker or next screen is not
        // covered by it.
        ViewUtils.hideKeyboard(mNameEt);
        switch (v.getId())
        {
            case R.id.camera_ib:
                showChooseImgDialog();
                break;
            case R.id.choose_birthday_tv:
                WheelDatePicker datePicker = new WheelDatePicker(getActivity(), Gravity.CENTER);
                datePicker.hideTimeSelect();
                datePicker.show(new WLQQTimePicker.DateListener()
                {
                    @Override public void onDateChanged(int year, int month, int day)
                    {
                        // Joins the picker values without zero padding. Year 1995, month 3 and day
                        // 7 become "1995-3-7", which is both displayed and stored as mBirthday.
                        StringBuilder date = new StringBuilder();
                        date.append(year)
                            .append("-")
                            .append(month)
                            .append("-")
                            .append(day);
                        mChooseBirthdayTv.setText(date);
                        mBirthday = date.toString();
                        datePicker.dismiss();
                    }
                });
                break;
            case R.id.choose_home_tv:
                startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class),
                    CHOOSE_CITY_REQUEST_CODE);
                break;
            case R.id.next_bt:
                // The listener is called only when checkContent passes. Home city is not validated
                // and may be null.
                if (checkContent()) mListener.OnRegisterNameFinish(mNickname, mBirthday,
                    mUserImagePath, mHomeCity);
                break;
        }
    }
    private void showChooseImgDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("选择头像");
        // Item index 0 launches the camera and index 1 the gallery, with the request codes
        // onActivityResult switches on.
        dialog.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        PhotoUtils.doTakePhoto(RegisterNameFragment.this, TAKE_PHOTO);
                        break;
                    case 1:
                        PhotoUtils.doPickPhotoFromGallery(RegisterNameFragment.this, PICK_PHOTO);
                        break;
                }
            }
        });
        dialog.create()
            .show();
    }

    /**
     * Checks run in a fixed order: avatar, then nickname, then birthday. Only the first failure is
     * shown, with focus moved to that field. mNickname is refreshed from the EditText on every
     * call.
     */
    private boolean checkContent()
    {
        boolean isV = false;
        mNickname = mNameEt.getText()
            .toString();
        if (!isChooseUserImg)
        {
            showToast("请选择您的头像");
            mCameraButton.requestFocus();
        } else if (TextUtils.isEmpty(mNickname))
        {
            showToast("用户名不能为空");
            mNameEt.requestFocus();
        } else if (TextUtils.isEmpty(mBirthday))
        {
            showToast("请选择您的生日");
            mChooseBirthdayTv.requestFocus();
        } else
        {
            isV = true;
        }
        return isV;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so previously chosen values stay in place.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case TAKE_PHOTO:
                case PICK_PHOTO:
                    // A photo result that yields an empty path clears isChooseUserImg, which
                    // forces the user to choose an avatar again.
                    mUserImagePath = PhotoUtils.getPhotoPathBy(getActivity(), data);
                    if (!TextUtils.isEmpty(mUserImagePath))
                    {
                        KLog.e(mUserImagePath);
                        isChooseUserImg = true;
                        x.image().bind(mCameraButton, mUserImagePath, options);
                    } else
                    {
                        isChooseUserImg = false;
                    }
                    break;
                case CHOOSE_CITY_REQUEST_CODE:
                    // The city picker returns its choice in the "chooseCity" extra.
                    mHomeCity = data.getStringExtra("chooseCity");
                    mChooseHomeTv.setText(mHomeCity);
                    break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
