/*
 * Shows ten sample entries, titled 标题10 through 标题19, in a ListView backed by SignCertListAdapter.
 * Each time the view is created, onCreateView inflates the layout, rebuilds the sample list,
 * creates a new adapter and attaches a click listener. Tapping any row opens SignFileActivity in
 * SIGN mode and shows a toast with the row position.
 */
package com.g4b.shiminrenzheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.activity.SignFileActivity;
import com.g4b.shiminrenzheng.adapter.SignCertListAdapter;
import com.g4b.shiminrenzheng.bean.SignBean;

import java.util.ArrayList;

public class FileSignListFragment extends Fragment {

    //文件列表适配器
    public SignCertListAdapter mSignCertListAdapter;

    //文件显示列表
    public ListView lv_sign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //加载该Fragment的布局文件
        View view = inflater.inflate(R.layout.fragment_file_sign_list,container,false);
        //得到ListView组件的引用
        lv_sign = (ListView)view.findViewById(R.id.sign_file_List_view);

        //添加文件列表示例数据
        ArrayList<SignBean> signBeans = new ArrayList<>();
        // The loop runs from i = 10 to 19, giving ten entries; the first has title 标题10,
        // description 描述10 and time 时间10.
        for(int i = 10;i < 20;i++)
        {
            SignBean signBean = new SignBean();
            signBean.setmTitle("标题"+i);
            signBean.setMdescript("描述"+i);
            signBean.setTime("时间" + i);
            signBeans.add(signBean);
        }
        /*获取适配器对象*/
        mSignCertListAdapter = new SignCertListAdapter(getActivity(),signBeans);

        //给ListView类设置适配器对象
        lv_sign.setAdapter(mSignCertListAdapter);

        //添加监听器，点击时进入签署文件页面
        lv_sign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Every row opens the same screen; the row's position and data are not put in the
                // Intent, only the SIGN mode value under the SIGN_ACTIVITY key.
                Intent intent = new Intent(getActivity(),SignFileActivity.class);
                intent.putExtra(SignFileActivity.SIGN_ACTIVITY,SignFileActivity.SIGN);
                startActivity(intent);
                // The position is zero-based, so tapping the top row shows 您点击了0行.
                Toast.makeText(getActivity(),"您点击了"+ position+"行",Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Attaches an empty arguments Bundle; no code here reads arguments back.
     */
    public static FileSignListFragment newInstance(){
        FileSignListFragment fragment = new FileSignListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
