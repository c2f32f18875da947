/*
 * Shows one image from an Image model as a single slider page, center-cropped with Glide.
 * newInstance stores the caller's Bundle as the fragment's arguments, and onCreateView reads the
 * Image from that Bundle and inflates the view. onActivityCreated then loads the image's URL into
 * the view, so the Bundle must hold an Image under ARGUMENT_IMAGE.
 */
package id.co.drarano.rsisitihajar.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import id.co.drarano.rsisitihajar.Models.Image;
import id.co.drarano.rsisitihajar.R;

public class ImageSliderFragment extends Fragment {


    public static final String ARGUMENT_IMAGE = "image_slide";
    private Image image;
    private ImageView imageView;

    public static  ImageSliderFragment newInstance(Bundle bundle){
        ImageSliderFragment imageSliderFragment = new ImageSliderFragment();
        imageSliderFragment.setArguments(bundle);
        return imageSliderFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        image = getArguments().getParcelable(ARGUMENT_IMAGE);
        View view = inflater.inflate(R.layout.image_slider, container, false);
        imageView = (ImageView) view.findViewById(R.id.iv_image_slider);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RequestOptions requestOptions = new RequestOptions().centerCrop();

        // Glide is bound to the host activity's lifecycle, so the load stops when that activity is
        // destroyed.
        Glide.with(getActivity()).load(image.getImageUrl())
                .apply(requestOptions).into(imageView);
    }
}
