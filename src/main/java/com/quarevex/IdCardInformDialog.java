/*
 * Shows the name, gender and ID number recognised from the card in a title-less dialog, taking the
 * values from its arguments bundle. The retake button sets isReady, pushes the name and number
 * into a RenzhengActivity object, shows a retake toast and closes. The ready button only closes
 * the dialog.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.youtu.youtuyundemo.R;
import com.qq.youtu.youtuyundemo.RenzhengActivity;

public class IdCardInformDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Public flag that only the retake button sets; nothing in this class resets it.
     */
    public boolean isReady = false;
    private RenzhengActivity renzhengActivity;
    private Button btnFault;//重新拍摄
    private Button btnReady;//已准备好
    private TextView txtName;
    private TextView txtIdCard;
    private TextView txtGender;
    private String name;
    private String idCardNumber;
    private String gender;


    /**
     * Values travel in the arguments bundle, so onCreate can read them back when the framework
     * recreates the fragment.
     */
    public static IdCardInformDialog newInstance(String name,String gender,String idCardNumber) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("gender", gender);
        args.putString("idCardNumber", idCardNumber);
        IdCardInformDialog fragment = new IdCardInformDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the dialog was built through newInstance; a bare
        // constructor would fail here.
        name = getArguments().getString("name");
        gender = getArguments().getString("gender");
        idCardNumber= getArguments().getString("idCardNumber");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //隐藏标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //加载布局
        View view = inflater.inflate(R.layout.idcard_inform, container);

        // This object is built with new rather than taken from getActivity(), so the setters in
        // onClick act on this separate instance.
        renzhengActivity = new RenzhengActivity();
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtGender = (TextView) view.findViewById(R.id.txtGender);
        txtIdCard = (TextView) view.findViewById(R.id.txtIdCard);
        btnFault = (Button) view.findViewById(R.id.btnFault);
        btnReady = (Button) view.findViewById(R.id.btnReady);
        btnFault.setOnClickListener(this);
        btnReady.setOnClickListener(this);
        txtName.setText(name);
        txtGender.setText(gender);
        txtIdCard.setText(idCardNumber);
        return view;

    }

    @Override
    public void onClick(View v) {
        // One listener handles both buttons and tells them apart by view id.
        int id = v.getId();
        if (id == R.id.btnFault) {
            isReady = true;
            renzhengActivity.setName(name);
            renzhengActivity.setIdCardNumber(idCardNumber);
            Toast.makeText(getContext(),"请重新拍摄身份证",Toast.LENGTH_SHORT).show();
            dismiss();
        } else if (id == R.id.btnReady) {
            dismiss();
        }
    }
}
