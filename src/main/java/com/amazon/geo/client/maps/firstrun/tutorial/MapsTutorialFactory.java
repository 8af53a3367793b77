package com.amazon.geo.client.maps.firstrun.tutorial;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory for MAPs tutorials.
 */
public class MapsTutorialFactory implements TutorialFactory {

    @Override
    public List<TutorialStory> createListOfStories() {
        // Just the search story
        List<TutorialStory> list = new ArrayList<TutorialStory>(1);
        // Each call builds a new list and a new story instance.
        list.add(new SearchTutorialStory());
        return list;
    }

}
