package com.veldetra.sleepyalarm.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

//es una clase aparte para crear el FragmentAdapter con el que se van a pasar los Fragments de la lista prinincipal (Alarmas,Relojes,..)
//cuando se abre la app
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList=new ArrayList<>();
    private List<String>namePage =new ArrayList<>();

    public FragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }
    /**
     * A fragment and its title share one index, so the two lists always grow together.
     */
    public void add(Fragment fragment, String nameFr){
        fragmentList.add(fragment);
        namePage.add(nameFr);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return namePage.get(position);
    }

    @Override
    public int getCount() {
        // The pager always reports four pages, so add must have run at least four times before it
        // is shown. getItem and getPageTitle read both lists by that position.
        return 4;
    }
}
