/*
 * Hosts a stack of child fragments in the FragmentContainer view and keeps one tag and back-stack
 * id per child in entries, newest at index 0, so the list follows the child back stack. Children
 * are pushed by addChildFragment or replaceChildFragment. backToFragmentByClass pops back to an
 * earlier child, clearAllChildFragment removes them all, and onBackPressed pops one after the
 * current child declines the press. setInitialFragment and setOnBackChangeListener take effect
 * only when called before onCreate installs them.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.fragment.tab.TitledIndex;

import java.util.ArrayList;

public class APMContainerFragment extends APMFragment {

    public interface APMContainerFragmentListener {
        void closeRequest();
        void userUpdated();
    }

    /**
     * Newest-first record of the children: each TitledIndex pairs the id returned by commit with
     * the tag the fragment was added under, and index 0 is the fragment on screen.
     */
    private ArrayList<TitledIndex > entries;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private APMFragment initialFragment;
    private APMContainerFragmentListener listener;

    public APMContainerFragment() {
        super();
        entries = new ArrayList<>();
    }

    public void addChildFragment(APMFragment child, int enter, int exit, int popEnter, int popExit) {
        // The tag is the class name plus the current count, so the third child, if it is an
        // APMEarnsFragment, gets "APMEarnsFragment2", and the same class can be pushed twice and
        // still be found.
        String tag = child.getClass().getSimpleName() + entries.size();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        // A -1 in any of the four arguments leaves the transaction without custom animations.
        if (enter != -1 && exit != -1 && popEnter != -1 && popExit != -1)
            trans.setCustomAnimations(enter, exit, popEnter, popExit);
        // The first child added is not put on the back stack, so a back-stack pop never removes
        // it.
        if (entries.size() > 0) {
            trans.addToBackStack(null);
        }
        trans.add(R.id.FragmentContainer, child, tag);
        // commit returns the back-stack id when the transaction was added to the back stack and a
        // negative number otherwise, which backToFragmentByClass relies on.
        int index = trans.commit();
        entries.add(0, new TitledIndex(index, tag));
    }

    public void addChildFragmentToFirst(APMFragment child, int enter, int exit, int popEnter, int popExit) {
        // After clearing, entries is empty, so the new child takes the first-child path: no
        // back-stack entry and a tag ending in 0.
        clearAllChildFragment(enter, exit, popEnter, popExit);
        addChildFragment(child, enter, exit, popEnter, popExit);
    }

    public Fragment backToFragmentByClass(Class clss) {
        // Scans from the newest entry, so the most recent fragment of the class wins; entries
        // whose tag is no longer found are skipped.
        for (int i=0; i<entries.size(); i++) {
            Fragment _fragment = getChildFragmentManager().findFragmentByTag(entries.get(i).getTitle());
            if (_fragment == null)
                continue;
            if (clss.isInstance(_fragment)) {
                // Flag 0 pops every state above that entry but keeps the entry itself. The first
                // child has no back-stack id (negative), so for it the entry just above is popped
                // inclusive; with nothing above it there is nothing to pop.
                int index = entries.get(i).getIndex();
                if (index >= 0 ? getChildFragmentManager().popBackStackImmediate(index, 0)
                        : i > 0 && getChildFragmentManager().popBackStackImmediate(entries.get(i - 1).getIndex(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                    // The i newer entries are dropped only after a successful pop; the fragment is
                    // returned either way, and null is returned when no entry matches.
                    for (int j=0; j<i; j++) {
                        entries.remove(0);
                    }
                }
                return _fragment;
            }
        }
        return null;
    }

    public void clearAllChildFragment(int enter, int exit, int popEnter, int popExit) {
        int nb = entries.size();
        for (int i=0; i<nb; i++) {
            // Always takes entry 0 because each pass removes it; nb is read up front because the
            // size shrinks.
            Fragment _fragment = getChildFragmentManager().findFragmentByTag(entries.get(0).getTitle());

            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            if (enter != -1 && exit != -1 && popEnter != -1 && popExit != -1)
                trans.setCustomAnimations(enter, exit, popEnter, popExit);
            // Each removal is its own commit and is not put on the back stack, so back does not
            // restore the removed children.
            trans.remove(_fragment);
            trans.commit();
            entries.remove(0);
        }
    }

    public void closeRequest() {
        if (listener != null) {
            listener.closeRequest();
        }
    }

    public APMFragment getCurrentFragment() {
        if (entries.size() > 0) {
            return (APMFragment)getChildFragmentManager().findFragmentByTag(entries.get(0).getTitle());
        } else {
            return null;
        }
    }

    public int getSize() {
        return entries.size();
    }

    @Override
    public boolean onBackPressed() {
        // With one child left, returns false so the host handles back instead of emptying the
        // container.
        if (entries.size() == 1) {
            return false;
        }

        APMFragment frag = getCurrentFragment();
        // The current child gets the press first; only when it is missing or returns false is the
        // top state popped and its entry dropped. popBackStack runs later, while entries changes
        // at once.
        if (frag == null || !frag.onBackPressed()) {
            getChildFragmentManager().popBackStack();
            if (entries.size() > 0)
                entries.remove(0);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (backStackListener != null)
            getChildFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The initial child is added with 0 for every animation; 0 is not -1, so
        // setCustomAnimations is called with resource 0 for each.
        if (initialFragment != null)
            addChildFragmentToFirst(initialFragment, 0, 0, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null)
            return null;

        return inflater.inflate(R.layout.apm_f_container, container, false);
    }

    public void replaceChildFragment(APMFragment child, int enter, int exit, int popEnter, int popExit) {
        String tag = child.getClass().getSimpleName() + entries.size();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (enter != -1 && exit != -1 && popEnter != -1 && popExit != -1)
            trans.setCustomAnimations(enter, exit, popEnter, popExit);
        // Unlike addChildFragment, every replaced child goes on the back stack, so popping it
        // restores the fragments it replaced.
        trans.addToBackStack(null);
        trans.replace(R.id.FragmentContainer, child, tag);
        int index = trans.commit();
        entries.add(0, new TitledIndex(index, tag));
    }

    public void setContainerListener(APMContainerFragmentListener containerListener) {
        listener = containerListener;
    }

    public void setInitialFragment(APMFragment _fragment) {
        initialFragment = _fragment;
    }

    public void setOnBackChangeListener(final FragmentManager.OnBackStackChangedListener _listener) {
        backStackListener = _listener;
    }

    public void userUpdated() {
        if (listener != null) {
            listener.userUpdated();
        }
    }
}
