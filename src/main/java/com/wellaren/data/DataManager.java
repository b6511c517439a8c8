package com.wellaren.data;

import java.util.List;

/** The app's modules, from the settings file. */
public class DataManager {
  private final List<Module> modules;

  public DataManager(List<Module> modules) {
    this.modules = modules;
  }

  /** The module with that id, or null. */
  public Module getModule(long id) {
    for (Module module : modules) {
      if (module.id == id)
        return module;
    }
    return null;
  }
}
