package com.synefen.stubs;

public class StubsMain {
    public static void main(String[] args) {}
}
