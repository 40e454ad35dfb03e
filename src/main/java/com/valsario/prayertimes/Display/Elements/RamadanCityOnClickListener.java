/*
 * Single callback that receives the name of the city that was selected.
 */
package com.valsario.prayertimes.Display.Elements;

public interface RamadanCityOnClickListener {
    void selectCity(String cName);
}
