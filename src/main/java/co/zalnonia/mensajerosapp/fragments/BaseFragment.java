/*
 * Base fragment that keeps its host activity as a FragmentInterface for subclasses, throwing a
 * ClassCastException naming the activity on attach when the host lacks it.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.app.Activity;
import android.app.Fragment;

public class BaseFragment extends Fragment {

    protected FragmentInterface mFragmentInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentInterface = (FragmentInterface) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInterface");
        }
    }
}
