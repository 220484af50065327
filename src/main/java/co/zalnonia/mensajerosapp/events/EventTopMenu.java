/*
 * Empty class with no fields or methods, usable only as a type.
 */
package co.zalnonia.mensajerosapp.events;

public class EventTopMenu {
}
