package net.lanrelor.zldd_student.ui.fragments;

/**
 * Base for home tab fragments; each subclass starts its loading only from initData.
 */
public abstract class BaseHomeFragment extends BaseFragment {
    /**
     * After all settings done, call this method to run the {@code HomeFragment}.
     */
    @Override
    public abstract void initData();
}
