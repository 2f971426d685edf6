/*
 * Shows one image in a zoomable PhotoView, taking its file path from the fragment's arguments
 * under the key "PATH". onCreateView inflates the layout, binds the photo, placeholder and
 * progress views, creates a BitmapLoader and starts the load at once. onDestroyView calls
 * cancelAll on that same loader when the view goes away.
 */
package constant.milk.periodapp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.memo.BitmapLoader;

public class PhotoFragment extends Fragment {

    private PhotoView photoView;
    private ImageView noImageView;
    private ProgressBar progressBar;

    private BitmapLoader photoLoader;

    private String path;

    /**
     * Any exception from the loader is caught and printed, so a failed load does not stop
     * onCreateView from returning the view.
     */
    private void loadImage(String path) {
        try {
            photoLoader.load(getContext(), path,
                    photoView, progressBar, noImageView, true, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        photoView = view.findViewById(R.id.fragPhotoImageView);
        noImageView = view.findViewById(R.id.fragPhotoNoImageView);
        progressBar = view.findViewById(R.id.fragPhotoProgressBar);

        // getArguments() is null when no bundle was set, so the fragment must be created with
        // arguments; a missing "PATH" key gives a null path, which is passed on to the loader.
        path = getArguments().getString("PATH");

        photoLoader = new BitmapLoader();

        loadImage(path);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // photoLoader is created in onCreateView, so this relies on that having run before onDestroyView.
        photoLoader.cancelAll();
    }
}
