package com.torrotec.lockwatchpro.utils;

/**
 * Esta clase se utiliza para mantener la ruta de una imagen y si esta seleccionada
 */
public class CustomGallery {

    /**
     * Each new item starts unselected, and sdcardPath stays null until it is assigned.
     */
    public boolean isSelected = false;
    public String sdcardPath;

}
