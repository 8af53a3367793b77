/*
 * Supplies the stories whose presentations the controller checks for completion.
 */
package com.amazon.geo.client.maps.firstrun.tutorial;

import java.util.List;

public interface TutorialFactory {

    public List<TutorialStory> createListOfStories();
    
}
