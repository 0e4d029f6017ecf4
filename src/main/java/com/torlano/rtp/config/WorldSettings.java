/*
 * Holds one world's teleport settings, read once from its world.yml section. Missing keys fall
 * back first to the main config, then to the cooldown config, and then to fixed defaults.
 */
package com.torlano.rtp.config;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public record WorldSettings(String name, boolean enabled,int minX,int maxX,int minZ,int maxZ,int minY,int maxY,int maxAttempts,long cooldown,int warmup,int delay,double cost,String permission,Shape shape,int centerX,int centerZ,int radius){
 public enum Shape{SQUARE,RECTANGLE,CIRCLE}
 /**
  * delay falls back to the world's own warmup before teleport.delay.seconds, so a world with
  * warmup 10 and no delay gets delay 10. The default permission is avenoxrtp.world.<name>, and
  * min-y falls back to safety.minimum-y.
  */
 public static WorldSettings from(ConfigurationSection s, FileConfiguration main, FileConfiguration cd){return new WorldSettings(s.getName(),s.getBoolean("enabled",true),s.getInt("min-x",-5000),s.getInt("max-x",5000),s.getInt("min-z",-5000),s.getInt("max-z",5000),s.getInt("min-y",main.getInt("safety.minimum-y",5)),s.getInt("max-y",320),s.getInt("max-attempts",main.getInt("performance.max-attempts",32)),s.getLong("cooldown",cd.getLong("default-seconds",120)),s.getInt("warmup",main.getInt("teleport.warmup.seconds",5)),s.getInt("delay",s.getInt("warmup",main.getInt("teleport.delay.seconds",5))),s.getDouble("cost",main.getDouble("economy.default-cost",0)),s.getString("permission","avenoxrtp.world."+s.getName()),parse(s.getString("shape","SQUARE")),s.getInt("center-x",0),s.getInt("center-z",0),s.getInt("radius",5000));}
 /**
  * Any parse failure gives SQUARE: "circle" becomes CIRCLE, while "oval" becomes SQUARE.
  */
 private static Shape parse(String s){try{return Shape.valueOf(s.toUpperCase());}catch(Exception e){return Shape.SQUARE;}}
}
