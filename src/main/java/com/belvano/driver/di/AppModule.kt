/*
 * Registers process-wide singletons with Hilt so every injection point receives the same Firebase
 * Auth, Realtime Database and fused location client.
 */
package com.belvano.driver.di

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt dependency-injection module — provides the app-wide singletons the
 * repositories and ViewModels depend on.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideFirebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    @Provides
    @Singleton
    fun provideFirebaseDatabase(): FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Built from the application context, which lives as long as the singleton component this
     * module is installed in.
     */
    @Provides
    @Singleton
    fun provideFusedLocationClient(
        @ApplicationContext ctx: Context,
    ): FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ctx)
}
