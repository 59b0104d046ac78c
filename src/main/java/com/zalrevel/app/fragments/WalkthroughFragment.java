/*
 * Shows one walkthrough image chosen by the position passed to newInstance: 0, 1 or 2 select the
 * first, second or third image. Tapping the third image marks the walkthrough as shown and
 * finishes the hosting activity.
 */
package com.zalrevel.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrevel.app.AppUtils;
import com.zalrevel.app.R;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link WalkthroughFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WalkthroughFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; it stays 0 when there are none, which shows the first
     * image.
     */
    private int position;

    public static WalkthroughFragment newInstance(int position) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.walkthrough_image);

        // Any other position keeps the image from the layout and adds no click listener.
        switch (position) {
            case 2:
                img.setImageResource(R.drawable.wt_03);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The flag is stored before finish, so it is saved even though the
                        // activity then closes.
                        AppUtils.setWalkthroughShown(getActivity(), true);
                        getActivity().finish();
                    }
                });

                break;
            case 1:
                img.setImageResource(R.drawable.wt_02);
                break;
            case 0:
                img.setImageResource(R.drawable.wt_01);
                break;

        }
        return v;
    }


}
