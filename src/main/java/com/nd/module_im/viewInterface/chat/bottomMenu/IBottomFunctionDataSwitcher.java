package com.nd.module_im.viewInterface.chat.bottomMenu;

/**
 * The chat screen, as the "+" functions are handed it when clicked.
 */
public interface IBottomFunctionDataSwitcher {
}
