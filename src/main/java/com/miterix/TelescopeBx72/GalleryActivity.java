/* SKELETON */
package com.miterix.TelescopeBx72;
import androidx.appcompat.app.AppCompatActivity;
public class GalleryActivity extends AppCompatActivity {}
