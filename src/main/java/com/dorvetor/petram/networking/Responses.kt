package com.dorvetor.petram.networking

import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User

// Each answer holds either its value or the error. error is a plain val so callers can smart-cast it.

class Response(val error: Error?)

class LoginResponse(val token: Token?, val error: Error?)

class UserResponse(val user: User?, val error: Error?)

class OnboardingLookupResponse(val preliminaryUser: OnboardingUser?, val error: Error?)

class ConfigResponse(val config: Config?, val error: Error?)

class ApplicationResponse(val application: Application?, val error: Error?)

class PageResponse(val page: Page?, val error: Error?)

class AssignmentsResponse(val assignments: List<Assignment>?, val error: Error?)
