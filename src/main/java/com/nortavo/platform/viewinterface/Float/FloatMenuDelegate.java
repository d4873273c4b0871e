package com.nortavo.platform.viewinterface.Float;

/**
 * The rebind mobile page: the same operations as the bind mobile page's FloatMenuController.
 */
public interface FloatMenuDelegate extends FloatMenuController {
}
