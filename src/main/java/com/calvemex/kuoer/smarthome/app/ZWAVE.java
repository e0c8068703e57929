/*
 * Shared integer codes for Z-Wave device types, command results, air-conditioner,
 * background-music, motion and curtain controls, held as public static final constants with no
 * behaviour. Several values appear under more than one name (for example 0x02, 0x0A and -1), so a
 * constant only has meaning next to the field it is compared with. PushMassageReceiver turns some
 * device-type codes into decimal strings to pick notification ids.
 */
package com.calvemex.kuoer.smarthome.app;

/**
 * Z-Wave 操作码
 */
public class ZWAVE {

    /**
     * 基本网络命令
     */
    public static final int NETWORK_FAIL = 0x1002;

    /**
     * 基本设备类型
     */
    public static final int BASIC_ONOFF_TYP = 0x08; //普通开关
    public static final int MULTIPLE_SWITCHES_TYP = 0x09;//软萌开关
    /**
     * Has the same value 0x0A as SENSOR_DOOR_TYPE, so a switch on device type cannot tell the two
     * apart.
     */
    public static final int POSITION_TPY = 0x0A;  //智能窗帘
    public static final int POWER_TYP = 0x01;  //电源节点
    public static final int TEMPERATURE_TYP = 0x03;  //温度传感
    public static final int MOTION_TYP = 0x04; //移动感应
    public static final int LUX_TYP = 0x05; //光照传感
    public static final int CONSUMPTION_TYP = 0x02; //电能传感
    /**
     * Has the same value 0x02 as CONSUMPTION_TYP.
     */
    public static final int SENSOR_SMOKE_TYPE = 0x02; //烟雾传感器
    /**
     * 0x0C; the push receiver posts this device type under notification id 12.
     */
    public static final int SINGLE_FIRE_SWITCH = 0x0C;   //五路地暖控制

    public static final int DEVICE_FRESH_CLEAN = 0x06;//新风机
    public static final int DEVICE_FRESH_AIR = 0x07;  //净化器

    public static final int SENSOR_DOOR_TYPE = 0x0A;   //门磁
    public static final int SMOKER_STATE = 0x0B;  //烟感

    public static final int ON = 0x01;
    public static final int OFF = 0x00;

    /**
     * START to FAILED run 0 to 3, while TIME_OUT is 0xff (255), well outside that run.
     */
    public static final int START = 0;
    public static final int STOP = 1;
    public static final int SUCCESS = 2;
    public static final int FAILED = 3;
    public static final int TIME_OUT = 0xff;

    /**
     * 空调控制码
     */
    public static final int AIR_CONDITION_CONTROL = 0xAA;//空调
    /**
     * 1)风速控制
     */
    public static final int AIR_FAN = 0x04;
    /**
     * Fan speeds rise with the value, from 0 for low to 2 for high.
     */
    public static final int AIR_FAN_HIGH = 0x02;//高风
    public static final int AIR_FAN_MEDIUM = 0x01;//中风
    public static final int AIR_FAN_LOW = 0x00;//低风
    /**
     * 2)温度模式控制
     */
    public static final int AIR_AUTO = 3;//自动
    public static final int AIR_HEAT = 1;//制热
    public static final int AIR_REFRIGERATION = 2;//制冷
    public static final int AIR_SHUTDOWN = 0;//关机

    /**
     * Values 8 and 9 are query requests, not modes; the modes are 0 to 3.
     */
    public static final int AIR_GET_CURRENT_MODE = 8;//请求当前空调模式
    public static final int AIR_GET_CURRENT_WIND_SPEED = 9;  //获取当前的风速
    /**
     * 背景音乐
     */
    public static final int BG_MUSIC_SHUTDOWN = 0;
    /**
     * Music commands take the consecutive values 0 to 9.
     */
    public static final int BG_MUSIC_PLAY = 1;
    public static final int BG_MUSIC_PAUSE = 2;
    public static final int BG_MUSIC_STOP = 3;
    public static final int BG_MUSIC_SOUND_DECREASE = 4;
    public static final int BG_MUSIC_SOUND_INCREASE = 5;
    public static final int BG_MUSIC_PREVIOUS = 6;
    public static final int BG_MUSIC_NEXT = 7;
    public static final int BG_MUSIC_SOUND_OFF_CLOSE = 8;
    public static final int BG_MUSIC_SOUND_OFF_OPEN = 9;

    public static final int BG_MUSIC_BOOT = 0xFF;
    public static final int BG_MUSIC_ALL = 11;
    public static final int BG_MUSIC_RAM = 12;
    public static final int BG_MUSIC_SD_CARD = 13;

    /**
     * 门磁传感器
     */
    public static final int MOVE_HAVE = 1; //有动体
    public static final int MOVE_DONT_HAVE = 0;

    /**
     * 窗帘全开
     */
    public static final int CURTAIN_FULL_OPEN = 100;
    /**
     * Curtain positions run from 0 for closed to 100 for open; PAUSE and CURTAIN_PAUSE use -1,
     * outside that range.
     */
    public static final int CURTAIN_FULL_CLOSE = 0;

    /**
     * 窗帘暂停
     */
    public static final int PAUSE = -1;

    /**
     * 拉闸指令
     */
    public static final int POWER_CLOSE = 0x00;

    /**
     * 窗帘暂停
     */
    public static final int CURTAIN_PAUSE = -1;


}
