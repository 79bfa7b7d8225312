package com.pelderen.livewallpaper.tb_wallpaper.events;

/**
 * Posted when the connection comes back, so that the lists are built again.
 */
public class NetConnectEvent {
}
