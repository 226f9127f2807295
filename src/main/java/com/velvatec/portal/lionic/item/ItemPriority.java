/*
 * Plain holder for five integer priority values, one each for game, streaming, normal, file and
 * p2p traffic, with a getter and setter per value and a readable toString for logging.
 */
package com.velvatec.portal.lionic.item;

import android.arch.persistence.room.Ignore;

public class ItemPriority {

    private int game;
    private int streaming;
    private int normal;
    private int file;
    private int p2p;

    @Ignore
    public ItemPriority() {
        this(0, 0, 0, 0, 0);
    }

    /**
     * Private, so code outside the class can only build an instance through the zero-valued
     * constructor and then set each priority separately.
     */
    private ItemPriority(int game, int streaming, int normal, int file, int p2p) {
        this.game = game;
        this.streaming = streaming;
        this.normal = normal;
        this.file = file;
        this.p2p = p2p;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public int getStreaming() {
        return streaming;
    }

    public void setStreaming(int streaming) {
        this.streaming = streaming;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getFile() {
        return file;
    }

    public void setFile(int file) {
        this.file = file;
    }

    public int getP2p() {
        return p2p;
    }

    public void setP2p(int p2p) {
        this.p2p = p2p;
    }

    @Override
    public String toString() {
        return "ItemPriority[" +
                "game = " + game +
                ", streaming = " + streaming +
                ", normal = " + normal +
                ", file = " + file +
                ", p2p = " + p2p +
                ']';
    }
}
