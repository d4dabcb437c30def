package com.ixtavio.overseas.ad.api.entity;

/**
 * One material (image, video, logo) of an ad as the ad server sends it. Nothing reads its fields
 * yet.
 */
public class MatData {
}
