package com.amazon.missioncontrol.poc.interfaces;

/**
 * Carousel operations the menu drives: counting the selection, entering delete or share mode, and
 * reacting to menu presses.
 */
public interface CarouselActionsInterface {

    /**
     * @return number of selected items
     */
    int getSelectedItemsCount();

    /**
     * Enter delete mode
     */
    void enterDeleteMode();

    /**
     * Enter share mode
     */
    void enterShareMode();

    /**
     * Set proper action when the user press the delete action.
     */
    void handleDeleteItemsAction();

    /**
     * Set proper action when the user press the share action
     */
    void handleShareItemsAction();

    /**
     * Set proper action when the user hide the current menu item
     */
    void handleHideMenuAction();
}
