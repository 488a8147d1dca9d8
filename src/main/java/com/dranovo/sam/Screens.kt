/*
 * Fifteen AppCompatActivity subclasses with empty bodies: none overrides onCreate or sets a
 * layout, so each only gives an Intent a class to start, and the tests compare started class names
 * with these.
 */
package com.dranovo.sam

import androidx.appcompat.app.AppCompatActivity

// MainActivity's drawer and menu screens; each shows its manifest label.
class RechargeHistory : AppCompatActivity()
class LedgerHistory : AppCompatActivity()
class PaymentRequest : AppCompatActivity()
class PaymentHistory : AppCompatActivity()
class DisputeHistory : AppCompatActivity()
class MyCommission : AppCompatActivity()
class SlabCommission : AppCompatActivity()
class BankDetails : AppCompatActivity()
class ChangePassword : AppCompatActivity()
class ChangePin : AppCompatActivity()
class Profle : AppCompatActivity()
class PrivacyPolicy : AppCompatActivity()
class RefundPolicy : AppCompatActivity()
class Term : AppCompatActivity()
class Priceing : AppCompatActivity()
